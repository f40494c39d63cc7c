/*
 * Tests the permissions list that SettingsActivity opens with: eight rows in lin_main, each
 * holding a check image and a clickable area. A tap asks for a runtime permission with request
 * code 994 plus the row. For overlay, write settings and notification access, a tap instead shows
 * a dialog whose positive button opens a settings screen for result: 990 overlay, 991 write
 * settings, 992 notification access, and 993 for app details. When the answer comes back through
 * onRequestPermissionsResult or the activity result, the row's image switches to the allowed
 * drawable.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrovan.smart.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsCheckFragmentTest {
	/**
	 * Row positions, with row 0 for phone state. The helpers index rows by these positions, so
	 * they depend on this order.
	 */
	private static final int LOCATION = 1, CAMERA = 3, OVERLAY = 5, WRITE = 6, ACCESS = 7;
	private SettingsActivity mActivity;
	private ViewGroup mRows;

	@Before
	public void setUp() {
		// The write-settings app op is set to errored before the activity builds its rows, so that
		// row starts as not allowed.
		canWrite(false);
		mActivity = Robolectric.setupActivity(SettingsActivity.class);
		mRows = mActivity.findViewById(R.id.lin_main);
	}

	private static void canWrite(boolean allowed) {
		AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
				allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	private boolean allowed(int row) {
		ImageView check = mRows.getChildAt(row).findViewById(R.id.image_check);
		// A row counts as allowed only if its check image was made from the allowed drawable; any
		// other icon reads as not allowed.
		return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_settings_allowed;
	}

	private void tap(int row) {
		mRows.getChildAt(row).findViewById(R.id.lin_click).performClick();
	}

	/** Taps the row, presses the dialog's button, and returns what it started for result. */
	private ShadowActivity.IntentForResult confirm(int row) {
		tap(row);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog delivers its button click through a posted message, so the looper is idled
		// before the started activity is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(mActivity).getNextStartedActivityForResult();
	}

	@Test
	public void listsEightRowsAndAGrantFlipsTheRow() {
		// Also once its view is made again, as back from the back stack.
		Fragment fragment = mActivity.getFragmentManager().findFragmentById(android.R.id.content);
		mActivity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
		mActivity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
		// Rows are looked up again because the reattached fragment made new views.
		mRows = mActivity.findViewById(R.id.lin_main);
		assertEquals("Permissions", mActivity.getTitle().toString());
		assertEquals(8, mRows.getChildCount());
		for (int row = 0; row < 8; row++) assertEquals(false, allowed(row));

		// Robolectric records the permission request as an activity started for result, under code
		// 994 plus the row, which is 997 for camera.
		tap(CAMERA);
		assertEquals(Manifest.permission.CAMERA, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(994 + CAMERA, shadowOf(mActivity).getNextStartedActivityForResult().requestCode);
		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The grant and the result are delivered by hand, and the row refreshes from the
		// permission state.
		mActivity.onRequestPermissionsResult(994 + CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(allowed(CAMERA));

		// Overlay asks through a dialog and then the overlay settings screen. The row flips once
		// the returned result finds overlays allowed.
		ShadowActivity.IntentForResult overlay = confirm(OVERLAY);
		assertEquals(990, overlay.requestCode);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(mActivity).receiveResult(overlay.intent, Activity.RESULT_OK, null);
		assertTrue(allowed(OVERLAY));
	}

	@Test
	public void writeSettingsAndNotificationAccessOpenTheirSettingsForResult() {
		ShadowActivity.IntentForResult write = confirm(WRITE);
		assertEquals(991, write.requestCode);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());
		// Write settings shows as allowed only after the app op changes and the result comes back.
		// Notification access goes to its own settings screen.
		canWrite(true);
		shadowOf(mActivity).receiveResult(write.intent, Activity.RESULT_OK, null);
		assertTrue(allowed(WRITE));

		ShadowActivity.IntentForResult access = confirm(ACCESS);
		assertEquals(992, access.requestCode);
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.intent.getAction());
	}

	@Test
	public void anAllowedRowSaysSoAndARefusalForGoodOpensTheAppSettingsForResult() {
		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Tapping a row that is already allowed only shows a toast.
		tap(0);
		assertEquals("Permission already allowed", ShadowToast.getTextOfLatestToast());

		String location = Manifest.permission.ACCESS_FINE_LOCATION;
		// The first tap asks for location. With a rationale showing, the second tap asks again
		// with 995. When the rationale is gone after that, the tap is taken as a refusal for good:
		// it shows a toast and opens this app's details screen for result, with the package URI as
		// data.
		tap(LOCATION);
		shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
		tap(LOCATION);
		assertEquals(994 + LOCATION, shadowOf(mActivity).getLastRequestedPermission().requestCode);
		shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(location, false);
		tap(LOCATION);
		assertEquals("Please allow Location Permission", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult settings = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(993, settings.requestCode);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:" + mActivity.getPackageName(), settings.intent.getDataString());
		// Allowed there, the return refreshes the row.
		shadowOf(mActivity.getApplication()).grantPermissions(location);
		shadowOf(mActivity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertTrue(allowed(LOCATION));
	}
}

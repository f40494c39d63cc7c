/*
 * Tests the lock screen that LockService draws as an overlay window: its clock, its unlock by
 * swipe, back key and shortcuts, the broadcasts it answers, its control panel, and the LockSetting
 * checks that decide whether it shows. setUp resets the settings singletons and grants the overlay
 * permission. start() creates and starts the service, idles, and returns the last window added, or
 * null when nothing was drawn. An unlock is checked by the window list becoming empty, and some
 * tests also check that the service stopped itself.
 */
package com.welrovan.smart.android.screenlock;

import static com.welrovan.smart.android.TestSupport.idle;
import static com.welrovan.smart.android.TestSupport.installApp;
import static com.welrovan.smart.android.TestSupport.lockWindow;
import static com.welrovan.smart.android.TestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.SlidingUpPanelLayout;
import com.welrovan.smart.android.TestSupport;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
	/**
	 * Prefix of the broadcast actions the service answers; the tests append HIDE, SHOW, SCREEN_OFF
	 * and SCREEN_ON.
	 */
	private static final String ACTION = "com.welrovan.smart.android.screenlock.lockerService.";
	private Application mApp;
	/**
	 * Kept so a test can ask the service's shadow whether it stopped itself.
	 */
	private ServiceController<LockService> mService;

	@Before
	public void setUp() throws Exception {
		// Also clears LockService.isStarted, so no flag from an earlier test stays set.
		TestSupport.reset();
		mApp = RuntimeEnvironment.getApplication();
		// Granted by default; two tests take it away again.
		ShadowSettings.setCanDrawOverlays(true);
	}

	private View start() {
		mService = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
		idle();
		return lockWindow();
	}

	@Test
	public void showsTheLockWithItsClockAndASwipeUnlocks() {
		View root = start();
		assertNotNull(root);
		TextView clock = root.findViewById(R.id.text_lock_clock);
		// The clock shows the current time in the device's time format.
		assertEquals(DateFormat.getTimeFormat(mApp).format(new Date()), clock.getText().toString());

		ViewPager pager = root.findViewById(R.id.pager_lock);
		// The pager opens on page 1, and a leftward drag over 70 % of its width, at y 200,
		// unlocks.
		assertEquals(1, pager.getCurrentItem());
		int width = pager.getWidth();
		TestSupport.drag(pager, width * 0.8f, 200, width * 0.1f, 200);
		// A second of looper time lets the paging finish before the windows are checked.
		TestSupport.idleFor(1000);

		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(mService.get()).isStoppedBySelf());
	}

	@Test
	public void shortcutsSendTheirAppOnceTheLockCloses() throws Exception {
		// Gives the camera shortcut an app that takes ACTION_IMAGE_CAPTURE.
		installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
		start().findViewById(R.id.image_camera).performClick();
		idle();
		assertTrue(windows().isEmpty());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(mApp).getNextStartedActivity().getAction());

		// Clears the singletons and the started flag again before a second lock within the same
		// test.
		TestSupport.reset();
		installApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR), "com.example.calc");
		start().findViewById(R.id.btn_control_calc).performClick();
		idle();
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(mApp).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
	}

	@Test
	public void withoutACalculatorTheButtonKeepsTheLockAndBackUnlocks() {
		View root = start();
		// No calculator app is installed here, so the tap starts nothing and the lock stays.
		root.findViewById(R.id.btn_control_calc).performClick();
		idle();
		assertEquals(1, windows().size());
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(windows().isEmpty());
	}

	@Test
	public void broadcastsHideShowAndRunTheClock() {
		View root = start();
		mApp.sendBroadcast(new Intent(ACTION + "HIDE"));
		idle();
		assertEquals(View.GONE, root.getVisibility());
		mApp.sendBroadcast(new Intent(ACTION + "SHOW"));
		idle();
		assertEquals(View.VISIBLE, root.getVisibility());

		// The clock follows the time only while the screen is on.
		TextView clock = root.findViewById(R.id.text_lock_clock);
		mApp.sendBroadcast(new Intent(ACTION + "SCREEN_OFF"));
		idle();
		// The clock is emptied before each tick, so that only the tick can fill it again.
		clock.setText("");
		mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals("", clock.getText().toString());
		mApp.sendBroadcast(new Intent(ACTION + "SCREEN_ON"));
		idle();
		clock.setText("");
		mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertFalse(clock.getText().toString().isEmpty());
	}

	/**
	 * At hdpi, 1.5 pixels per dp, the screen is 540 by 960 pixels.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	public void controlPanelOpensFromItsHandleAndItsButtonsWork() throws Exception {
		// A camera "0" with a flash gives the torch button a camera to switch.
		CameraManager cameras = (CameraManager) mApp.getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(cameras).addCamera("0", flash);
		// The calculator lets the panel's calc button start an app and unlock.
		installApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR), "com.example.calc");

		View root = start();
		SlidingUpPanelLayout panel = root.findViewById(R.id.page1);
		// Taps at the handle's centre, the same place whichever way its arrow turns: the first opens
		// the panel, the second, above the open panel, closes it and keeps the lock.
		View handle = root.findViewById(R.id.control_panel_handler_open);
		float[] centre = centre(handle);
		// The expected state after each tap is open, closed, then open, which leaves the panel
		// open for the swipe below.
		for (boolean expanded : new boolean[]{true, false, true}) {
			TestSupport.drag(root, centre[0], centre[1]);
			TestSupport.idleFor(1000);
			assertEquals(expanded, panel.isExpanded());
		}
		assertEquals(1, windows().size());
		assertNull(shadowOf(mApp).getNextStartedActivity());
		// While the panel is open the pager does not page, so a swipe does not unlock; as a touch
		// of the content above the panel, it closes the panel.
		View pager = root.findViewById(R.id.pager_lock);
		TestSupport.drag(pager, pager.getWidth() * 0.8f, 100, pager.getWidth() * 0.1f, 100);
		TestSupport.idleFor(1000);
		assertEquals(1, windows().size());
		assertFalse(panel.isExpanded());

		// The open panel's torch follows its box, and its calculator unlocks, which turns the torch off.
		TestSupport.drag(root, centre[0], centre[1]);
		TestSupport.idleFor(1000);
		// The torch's centre is read only once the panel is open again.
		float[] torch = centre(root.findViewById(R.id.btn_control_torch));
		TestSupport.drag(root, torch[0], torch[1]);
		idle();
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		float[] calc = centre(root.findViewById(R.id.btn_control_calc));
		TestSupport.drag(root, calc[0], calc[1]);
		idle();
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(mApp).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
		assertFalse(shadowOf(cameras).getTorchMode("0"));
	}

	/** The view's centre in its window. */
	private static float[] centre(View view) {
		// Window coordinates, which drag(root, …) adds to the root's screen position.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	@Test
	public void withoutTheOverlayPermissionNothingIsDrawn() {
		ShadowSettings.setCanDrawOverlays(false);
		// No window is added, so lockWindow returns null.
		assertNull(start());
		assertTrue(shadowOf(mService.get()).isStoppedBySelf());
	}

	@Test
	public void lockSettingGates() {
		LockSetting settings = LockSetting.get();
		// A disabled lock shows nothing.
		settings.setLockScreenEnable(false);
		assertFalse(settings.isLockScreenEnable());
		assertNull(start());

		// Enabling needs notification access; the stored flag counts only with the overlay permission.
		settings.setLockScreenEnable(true);
		assertFalse(settings.isLockScreenEnable());
		// Names NLService in the same "package/class" form as the listener setup elsewhere.
		android.provider.Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners",
				mApp.getPackageName() + "/" + NLService.class.getName());
		settings.setLockScreenEnable(true);
		assertTrue(settings.isLockScreenEnable());
		ShadowSettings.setCanDrawOverlays(false);
		assertFalse(settings.isLockScreenEnable());

		// Any positive lock mode is a secure lock.
		assertFalse(settings.isSecLockEnabled());
		settings.setLockMode(2);
		assertTrue(settings.isSecLockEnabled());
		settings.setLockMode(-1);
		assertFalse(settings.isSecLockEnabled());
	}
}

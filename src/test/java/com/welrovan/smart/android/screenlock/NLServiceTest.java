/*
 * Runs NLService under Robolectric and checks the lock window and the system keyguard that the
 * service manages. Before each test, allowListener grants overlay drawing, the phone-state
 * permission and notification access. connect then creates the service and calls
 * onListenerConnected by hand. send broadcasts an action and drains the main looper, so the
 * service's receivers have run before the asserts. The window is read through TestSupport.windows
 * and lockWindow, and keyguardEnabled reports whether the keyguard lock is on: connecting should
 * turn it off, and disconnecting should turn it back on.
 */
package com.welrovan.smart.android.screenlock;

import static com.welrovan.smart.android.TestSupport.idle;
import static com.welrovan.smart.android.TestSupport.lockWindow;
import static com.welrovan.smart.android.TestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.welrovan.smart.android.TestSupport;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;

/** The lock screen kept by the notification listener. */
@RunWith(RobolectricTestRunner.class)
public class NLServiceTest {
	/**
	 * These actions are expected to reach the service as broadcasts. DISABLE removes the lock
	 * window and gives the keyguard back, and ENABLE lets the next screen-on show the window
	 * again.
	 */
	static final String ENABLE = "com.welrovan.smart.android.ScreenRecieverService.ENABLE";
	static final String DISABLE = "com.welrovan.smart.android.ScreenRecieverService.DISABLE";
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = allowListener();
	}

	/** Fresh settings; overlay, phone state and notification access granted. */
	static Application allowListener() throws Exception {
		TestSupport.reset();
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Notification access is granted by putting the component name, package and class joined
		// by a slash, in this secure setting. Setting it to an empty string revokes access, as the
		// rebind test does.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/" + NLService.class.getName());
		return app;
	}

	static NLService connect() {
		// Creating the service does not run the listener callback, so it is invoked directly, as
		// the system would do on binding.
		NLService service = Robolectric.buildService(NLService.class).create().get();
		service.onListenerConnected();
		return service;
	}

	private void send(String action) {
		mApp.sendBroadcast(new Intent(action));
		// Receivers run from the main looper, so idling here makes each send finish its work
		// before the caller asserts.
		idle();
	}

	private boolean keyguardEnabled() {
		KeyguardManager km = (KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE);
		// Reads the enabled flag from the shadow of the keyguard lock. The asserts rely on this
		// flag following the service's disable and reenable calls, where false means the keyguard
		// is held off.
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock("test"))).isEnabled();
	}

	@Test
	public void showsTheLockOnScreenOnHidesItForACallAndFollowsEnableAndDisable() {
		connect();
		// Connecting alone turns the keyguard off, before any screen-on.
		assertFalse(keyguardEnabled());
		send(Intent.ACTION_SCREEN_ON);
		View root = lockWindow();
		assertEquals(View.VISIBLE, root.getVisibility());

		TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call hides the window with GONE rather than removing it, and going back to
		// idle shows the same view again.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertEquals(View.GONE, root.getVisibility());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertEquals(View.VISIBLE, root.getVisibility());

		// While the lock is disabled, screen-on adds no window.
		send(DISABLE);
		assertTrue(windows().isEmpty());
		assertTrue(keyguardEnabled());
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(windows().isEmpty());

		// ENABLE shows nothing by itself; only the next screen-on adds a window, and exactly one.
		send(ENABLE);
		send(Intent.ACTION_SCREEN_ON);
		assertEquals(1, windows().size());
	}

	@Test
	public void reloadRebuildsTheLockAndAReconnectListensAgain() {
		NLService service = connect();
		send(Intent.ACTION_SCREEN_ON);
		View first = lockWindow();
		// A reload drops the window but keeps the keyguard off. The next screen-on inflates a new
		// root view rather than reusing the first one.
		send("com.welrovan.smart.android.action.ACTION_RELOAD_LOCK");
		assertTrue(windows().isEmpty());
		assertFalse(keyguardEnabled());
		send(Intent.ACTION_SCREEN_ON);
		assertEquals(1, windows().size());
		assertTrue(first != lockWindow());

		// On the same service instance, disconnecting hands the keyguard back and reconnecting
		// takes it off again.
		service.onListenerDisconnected();
		assertTrue(keyguardEnabled());
		service.onListenerConnected();
		assertFalse(keyguardEnabled());
	}

	@Test
	public void withoutThePhonePermissionOrWithTheLockOffScreenOnShowsNothing() throws Exception {
		// Without the phone-state permission, the service neither takes the keyguard nor shows the
		// lock.
		shadowOf(mApp).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		connect();
		assertTrue(keyguardEnabled());
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(windows().isEmpty());

		// In the second case the permission is granted again, but the lock is switched off in
		// LockSetting before the service connects, so screen-on still adds no window.
		TestSupport.reset();
		shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LockSetting.init(mApp);
		LockSetting.get().setLockScreenEnable(false);
		connect();
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(windows().isEmpty());
	}

	@Test
	public void startServiceAsksForARebindOnlyWithAccess() {
		// The shadow's rebind count is not reset per call, so the test measures from the count it
		// finds. It expects one request while access is listed and none after the setting is
		// emptied.
		int before = ShadowNotificationListenerService.getRebindRequestCount();
		NLService.startService(mApp);
		assertEquals(before + 1, ShadowNotificationListenerService.getRebindRequestCount());
		Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners", "");
		NLService.startService(mApp);
		assertEquals(before + 1, ShadowNotificationListenerService.getRebindRequestCount());
	}
}

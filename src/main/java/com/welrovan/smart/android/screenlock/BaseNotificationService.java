/*
 * Replaces the system keyguard with this app's ScreenLock from inside a notification listener.
 * When the lock setting is on, it disables the keyguard, listens to call state, and shows or
 * prepares the ScreenLock on screen-on and screen-off broadcasts. The `enabled` flag gates both
 * screen broadcasts. It is set by startListeningLockState, the enable and disable broadcasts,
 * listener disconnect and destroy. `mLock` holds the single KeyguardLock so a stop can re-enable
 * it. The ScreenLock is built lazily and shared by the screen, call and reload paths, and its
 * unlock callback leads back to removeLockScreen.
 */
package com.welrovan.smart.android.screenlock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.akexorcist.localizationactivity.core.LocalizationServiceDelegate;
import com.welrovan.smart.android.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.PermisssionUtils;

import java.lang.ref.WeakReference;

public abstract class BaseNotificationService extends NotificationListenerService implements INotificationService {
	/**
	 * Static, so call-state callbacks from every instance of this service run one at a time.
	 */
	private static final Object mCallStateLock = new Object();
	/**
	 * Built at field init with this service; the three overrides below return its locale-adjusted
	 * context and resources.
	 */
	private final LocalizationServiceDelegate localizationDelegate = new LocalizationServiceDelegate(this);
	@Override
	public Context getBaseContext() {
		return localizationDelegate.getBaseContext(super.getBaseContext());
	}
	@Override
	public Context getApplicationContext() {
		return localizationDelegate.getApplicationContext(super.getApplicationContext());
	}
	@Override
	public Resources getResources() {
		return localizationDelegate.getResources(super.getResources());
	}
	/**
	 * Set only after the phone-state permission check passes, so a null value tells onScreenOff
	 * that call listening never started.
	 */
	private TelephonyManager mTelephoneManager;
	private PhoneListener mPhoneListener = null;
	/**
	 * Non-null only while this service holds the keyguard disabled; stop and the permission
	 * fallback re-enable it and drop it.
	 */
	private KeyguardManager.KeyguardLock mLock;
	private boolean enabled = false;

	private static final String TAG = "NotificationService";
	@Override
	public void onCreate() {
		super.onCreate();
		// LockSetting.get is used here and in every receiver path, so init must run before the
		// receivers are registered.
		LockSetting.init(this.getApplicationContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welrovan.smart.android.ScreenRecieverService.DISABLE");
		intentFilter.addAction("com.welrovan.smart.android.ScreenRecieverService.ENABLE");
		intentFilter.addAction(ACTION_RELOAD_LOCK);
		ThemeUtils.register(mBroadcastReceiver, intentFilter, this);
		IntentFilter rIntentFilter = new IntentFilter();
		rIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		rIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		ThemeUtils.registerExported(mLockerBroadcastReceiver, rIntentFilter, this);
		// Listening can also start from onListenerConnected. The enabled guard there and the null
		// checks in startListeningLockState keep a second start from creating a second
		// KeyguardLock or PhoneListener.
		if (LockSetting.get().isLockScreenEnable()) {
			startListeningLockState();
		}
	}
	/**
	 * True from a RINGING state until the next IDLE; while true, onScreenOff does nothing.
	 */
	private boolean isOnCall = false;
	@Override
	public void onListenerConnected() {
		super.onListenerConnected();
		// Skipped when onCreate or a broadcast already started listening, so the keyguard is not
		// disabled twice.
		if(!enabled){
			if (LockSetting.get().isLockScreenEnable()) {
				startListeningLockState();
			}
		}
	}

	@Override
	public void onListenerDisconnected() {
		super.onListenerDisconnected();
		// This undoes the keyguard disable whenever the listener connection drops; a reconnect
		// starts listening again.
		stopListeningLockState();
		enabled = false;
	}
	/**
	 * Callback handed to each ScreenLockImpl. Unlock only removes the lock screen and keeps
	 * listening, so the next screen-on shows it again.
	 */
	private final ILockerService mLockerService = new ILockerService() {

		@Override
		public void onUnlock() {
			removeLockScreen();
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}
	};
	/**
	 * On devices whose brand matches the check, the keyguard is left to the system: any held lock
	 * is re-enabled and enabled stays false, so screen broadcasts show nothing. Elsewhere the
	 * keyguard is disabled, call state is watched and a ScreenLock is prepared. Any exception ends
	 * the attempt with whatever state was reached.
	 */
	protected void startListeningLockState() {
		try {
			if (Build.BRAND.contains("Amazon")) {
				enabled = false;
				if (mLock != null) {
					mLock.reenableKeyguard();
				}
				mLock = null;
			} else {
				KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				// A start while listening keeps the KeyguardLock it already holds.
				if (mLock == null) mLock = keyguardManager.newKeyguardLock("CMM_LOCK_KEYGAURD");
				mLock.disableKeyguard();
				enabled = true;
				// The keyguard is already disabled at this point. If the permission is missing,
				// 'enabled' falls back to false and the keyguard is re-enabled, as no lock of
				// this service would be shown.
				if (!PermisssionUtils.hasPermission(this, android.Manifest.permission.READ_PHONE_STATE)) {
					enabled = false;
					mLock.reenableKeyguard();
					mLock = null;
					return;
				}
				mTelephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// The PhoneListener is kept across restarts; stopListeningLockState unregisters it
				// by passing an event mask of 0.
				if (mPhoneListener == null) mPhoneListener = new PhoneListener(this);
				mTelephoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
				enabled = true;
				// onCall returns early while no ScreenLock exists, so one is built here for the
				// call hide/show logic.
				if (mScreenLock == null) mScreenLock = new ScreenLockImpl(mLockerService, this);
			}
		} catch (Exception e) {
		}
	}
	@Override
	public void onDestroy() {
		removeLockScreen();
		// The lock screen is removed before the keyguard is re-enabled, and both happen before the
		// receivers are unregistered.
		stopListeningLockState();
		try {
			unregisterReceiver(mLockerBroadcastReceiver);
			unregisterReceiver(mBroadcastReceiver);
			enabled = false;
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	/**
	 * Unregisters the call listener and re-enables the keyguard. It leaves enabled,
	 * mTelephoneManager and mPhoneListener as they are, so callers that need the flag cleared set
	 * it themselves.
	 */
	private void stopListeningLockState() {
		try {
			if (mPhoneListener != null && mTelephoneManager != null) {
				mTelephoneManager.listen(mPhoneListener, 0);
			}
			if (mLock != null) {
				mLock.reenableKeyguard();
			}
			mLock = null;
		} catch (Exception e) {
		}
	}
	/**
	 * Holds the service weakly, so the telephony registration does not keep a destroyed service
	 * reachable; once it is collected, callbacks are dropped.
	 */
	private static class PhoneListener extends PhoneStateListener {
		private final WeakReference<BaseNotificationService> mService;
		PhoneListener(BaseNotificationService service) {
			mService = new WeakReference<BaseNotificationService>(service);
		}
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			synchronized (mCallStateLock) {
				final BaseNotificationService service = mService.get();
				if (service != null) {
					service.onCall(state);
				}
			}
		}
	}

	private ScreenLock mScreenLock;

	/**
	 * Screen-on shows the lock and screen-off prepares it, both only while enabled is true.
	 */
	private final BroadcastReceiver mLockerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action == null) {
				return;
			}

			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				if (enabled ) {

					showLockScreen();
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (enabled ) {
					onScreenOff();
				}
			}
		}
	};
	/**
	 * Rechecks the setting, since it may have changed after listening began. onStart always runs,
	 * but show is skipped while the static LockService.isStarted flag is set.
	 */
	private void showLockScreen() {
		if (!LockSetting.get().isLockScreenEnable()) {
			return;
		}
		if (mScreenLock == null) {
			mScreenLock = new ScreenLockImpl(mLockerService, this);
		}
		mScreenLock.onStart();
		if (!LockService.isStarted) {
			mScreenLock.show();
		}
	}
	private static final String ACTION_RELOAD_LOCK = "com.welrovan.smart.android.action.ACTION_RELOAD_LOCK";
	/**
	 * Handles the app's own reload, enable and disable actions.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// Reload tears everything down. stopListeningLockState leaves 'enabled' unchanged, so
			// a new ScreenLock is built and listening restarted only when it was already true.
			if (action.equals(ACTION_RELOAD_LOCK)) {
				removeLockScreen();
				stopListeningLockState();
				if (enabled ) {
					if (mScreenLock != null) {
						mScreenLock.onStop(false);
					}
					mScreenLock = new ScreenLockImpl(mLockerService, BaseNotificationService.this);
					startListeningLockState();
				}
			} else if (action.equals("com.welrovan.smart.android.ScreenRecieverService.ENABLE")) {

				// Set before the start call, but startListeningLockState can turn it back to false
				// on the brand check or a missing permission.
				enabled = true;
				startListeningLockState();
			} else if (action.equals("com.welrovan.smart.android.ScreenRecieverService.DISABLE")) {
				// Cleared first, so screen broadcasts that arrive during teardown show nothing.
				enabled = false;
				removeLockScreen();
				stopListeningLockState();
			}
		}
	};
	/**
	 * Also the unlock callback. It clears the shared isStarted flag before stopping the
	 * ScreenLock, so later show paths are not blocked.
	 */
	private void removeLockScreen() {
		try {
			LockService.isStarted = false;
			if (mScreenLock != null) {
				mScreenLock.onStop(false);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns early when call listening never started, during a ring, while a call is off-hook, or
	 * when the setting is off. Only then is the ScreenLock told that the screen went off.
	 */
	private void onScreenOff() {
		if(mTelephoneManager == null){
			return;
		}
		try {
			if (!isOnCall) {
				if (mTelephoneManager != null && mTelephoneManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
					return;
				} else {
					if (!LockSetting.get().isLockScreenEnable()) {
						return;
					}
					if (mScreenLock == null) {
						mScreenLock = new ScreenLockImpl(mLockerService, this);
					}
					mScreenLock.onScreenOff();
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * RINGING hides the lock. OFFHOOK changes nothing, so isOnCall stays true for the call. IDLE
	 * shows the lock again only after a ring. Example: RINGING, OFFHOOK, IDLE gives hide, nothing,
	 * show; an outgoing OFFHOOK then IDLE shows nothing, because isOnCall was never set.
	 */
	private void onCall(int state) {
		if (mScreenLock == null) {
			return;
		}
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (isOnCall && !LockService.isStarted) {
				if (enabled ) {
					mScreenLock.show();
				}
			}
			isOnCall = false;
		} else if (state == TelephonyManager.CALL_STATE_RINGING) {
			isOnCall = true;
			mScreenLock.hide();
		}
	}

}

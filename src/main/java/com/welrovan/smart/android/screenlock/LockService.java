/*
 * Standalone sticky service that hosts its own ScreenLock, driven by four custom broadcasts for
 * show, hide, screen on and screen off. onCreate builds the lock and registers the receiver, and
 * onStartCommand starts the lock. Unlock stops the service, and onDestroy stops the lock and
 * unregisters the receiver. The public static isStarted flag is shared with
 * BaseNotificationService, which skips showing its own lock while it is set; this class only
 * resets it to false.
 */
package com.welrovan.smart.android.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.akexorcist.localizationactivity.ui.LocalizationService;
import com.welrovan.smart.android.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class LockService extends LocalizationService {
    /**
     * Static, so a single slot is shared across instances: a later onCreate overwrites it, and
     * onDestroy unregisters whatever is stored and then clears it.
     */
    private static BroadcastReceiver mLockerBroadcastReceiver = null;
    public static boolean isStarted = false;
    private ScreenLock mScreenLock;

    /**
     * The callbacks do nothing, so clear and update requests from this ScreenLock have no effect
     * here, whereas NLService cancels notifications for them.
     */
    private final INotificationService mNotificationService = new INotificationService() {
        public void onClearAll() {
        }

        public void onUpdateAll() {
        }

        public void onClear(int notificationId, String notificationKey, String packageName) {
        }
    };

    private final ILockerService mLockerService = new ILockerService() {
        // Stopping the service leads to onDestroy, which stops the ScreenLock and resets
        // isStarted.
        public void onUnlock() {
            LockService.this.stopSelf();
        }


        public Context getContext() {
            return LockService.this.getApplicationContext();
        }
    };

    public void onCreate() {
        super.onCreate();
        mScreenLock = new ScreenLockImpl(mLockerService , mNotificationService);
        IntentFilter rIntentFilter = new IntentFilter();
        rIntentFilter.addAction("com.welrovan.smart.android.screenlock.lockerService.HIDE");
        rIntentFilter.addAction("com.welrovan.smart.android.screenlock.lockerService.SHOW");
        rIntentFilter.addAction("com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON");
        rIntentFilter.addAction("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF");
        mLockerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The lock is null after onDestroy has run, so broadcasts that arrive late are
                // ignored.
                if (mScreenLock == null) {
                    return;
                }
                String action = intent.getAction();
                // Show is sent only while isStarted is false and hide only while it is true, so
                // repeated broadcasts do not show or hide the lock twice.
                if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SHOW")) {
                    if (!isStarted) {
                        mScreenLock.show();
                    }
                } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.HIDE")) {
                    if (isStarted) {
                        mScreenLock.hide();
                    }
                } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON")) {
                    if (mScreenLock != null) {
                        mScreenLock.onScreenOn();
                    }
                } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF")) {
                    if (mScreenLock != null) {
                        mScreenLock.onScreenOff();
                    } else {
                        mScreenLock = new ScreenLockImpl(mLockerService, mNotificationService);
                        mScreenLock.onStart();
                    }
                }
            }
        };
        ThemeUtils.register(mLockerBroadcastReceiver, rIntentFilter, this);
    }

    /**
     * Rebuilds the lock if onDestroy cleared it, then starts it on every start command.
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (mScreenLock == null) {
            mScreenLock = new ScreenLockImpl(mLockerService, mNotificationService);
        }
        mScreenLock.onStart();
        return START_STICKY;
    }

    public void onDestroy() {
        isStarted = false;
        // stopForeground(true) also removes the foreground notification; the call is limited to
        // API 18 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stopForeground(true);
        }
        if (mScreenLock != null) {
            mScreenLock.onStop(false);
            mScreenLock = null;
        }
        try {
            if (mLockerBroadcastReceiver != null) {
                unregisterReceiver(mLockerBroadcastReceiver);
            }
            mLockerBroadcastReceiver = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public IBinder onBind(Intent arg0) {
        // Start-only service; binding is not supported.
        return null;
    }
}

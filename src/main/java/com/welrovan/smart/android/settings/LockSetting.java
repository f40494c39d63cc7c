/*
 * Keeps the screen-lock preferences in one process-wide instance backed by the "_pref_screenlock"
 * store, read and written through the base class's typed getters and setters. The instance is
 * built lazily: init(context) can create it from a given context, and otherwise get() builds it
 * from the launcher's app-state context on first use. Turning the lock screen on is gated by the
 * overlay-drawing permission and, on API 18 and up, by the notification controller being enabled.
 */
package com.welrovan.smart.android.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.utils.PermisssionUtils;

public class LockSetting extends AppSettingsBase {

    /**
     * Set once by whichever of get() or init() runs first; later init calls keep the existing
     * instance and ignore their context.
     */
    private static LockSetting _instance;

    public static LockSetting get() {
        if (_instance == null) {
            _instance = new LockSetting(LauncherAppState.getInstance().getContext());
        }
        return _instance;
    }

    public static void init(Context context) {
        if (_instance == null) {
            _instance = new LockSetting(context);
        }
    }

    private LockSetting(Context ctx) {
        super(ctx, "_pref_screenlock");
    }

    public boolean isVibrationEnabled() {
        return getBool("_pref_vibration", true);
    }

    /**
     * Any stored mode above zero counts as a secure lock, so mode 0 gives false and mode 2 gives
     * true.
     */
    public boolean isSecLockEnabled() {
        return getInt("_pref_seclock_mode", 0) > 0;
    }
    /**
     * Unlike isLockScreenEnable, a missing preference here defaults to false, and the check uses
     * canDraw with the passed activity rather than canDrawLock.
     */
    public boolean wasLockEnabled(Activity activity) {
        return getBool("_pref_lockscreen_enabled",false) && PermisssionUtils.canDraw(activity);
    }
    public boolean isLockScreenEnable() {
        // Permission is checked before the stored flag, so a stored true still reads as false once
        // drawing is not allowed; brands containing the checked string also always read false.
        if(!PermisssionUtils.canDrawLock(_context))return false;
        return !Build.BRAND.contains("Amazon") && getBool("_pref_lockscreen_enabled",true);
    }

    /**
     * Only enabling is guarded: if either check fails the call returns without writing or
     * signalling, so callers must re-read the value to learn whether it took effect; disabling
     * always writes false.
     */
    public void setLockScreenEnable(boolean enable) {
        if(enable && !PermisssionUtils.canDrawLock(_context))return;
        if(enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !NotificationViewController.isEnabled(_context))return;
        setBool("_pref_lockscreen_enabled", enable);
    }
    public void setVibrationEnabled(boolean enable) {
        setBool("_pref_vibration", enable);
    }

    public void setLockMode(int mod) {
        setInt("_pref_seclock_mode", mod);
    }

    public int getLockMode() {
        return getInt("_pref_seclock_mode", 0);
    }

    public boolean isRandomKeyboardEnabled() {
        return getBool("_pref_random_keyboard_enabled", false);
    }

    public void setRandomKeyboardEnabled(boolean enable) {
        setBool("_pref_random_keyboard_enabled", enable);
    }

    public boolean isPatternHidden() {
        return getBool("_pref_pattern_hidden", false);
    }
    public void setPatternHidden(boolean enable) {
        setBool("_pref_pattern_hidden", enable);
    }
    public void setNotificationEnabled(boolean enable) {
        setBool("_pref_notification_enabled", enable);
    }
    /**
     * With no stored value, the default is computed on each call, true only on API 18 or higher
     * when the notification controller reports enabled.
     */
    public boolean isNotificationEnabled() {
        return getBool("_pref_notification_enabled",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        && NotificationViewController.isEnabled(_context));
    }

    public void setNotificationOnGoingEnabled(boolean enable) {
        setBool("_pref_notification_ongoing_enabled", enable);
    }

    public boolean isNotificationOnGoingEnabled() {
        return getBool("_pref_notification_ongoing_enabled",false);
    }
}

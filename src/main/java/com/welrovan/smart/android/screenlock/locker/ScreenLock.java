/*
 * Contract for a lock screen: start, stop with optional unlock, screen on/off and visibility
 * calls, plus the notification service and a PendingIntent to send later.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;

import com.welrovan.smart.android.screenlock.INotificationService;

public interface ScreenLock {
	void onStart();

	void onStop(boolean unlock);

	void onScreenOn();
	void onScreenOff();
	void hide();
	void show();

	INotificationService getService();

	void setPendingIntent(PendingIntent pendingIntent);
}

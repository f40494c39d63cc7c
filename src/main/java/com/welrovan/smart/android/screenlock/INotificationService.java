package com.welrovan.smart.android.screenlock;

/**
 * What the lock screen asks of the notification source: clear all, reload all, or clear one.
 */
public interface INotificationService {
	void onClearAll();

	void onUpdateAll();

	void onClear(int notificationId, String notificationKey, String packageName);
}

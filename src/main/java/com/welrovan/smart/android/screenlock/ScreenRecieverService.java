package com.welrovan.smart.android.screenlock;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import com.welrovan.smart.android.screenlock.locker.NotificationViewController;

public class ScreenRecieverService {

	/**
	 * With notification access granted, asks the system to rebind the given listener; else
	 * nothing.
	 */
	public static void checkAndStartService(Context context, Class<?> service) {
		if (!NotificationViewController.isEnabled(context)) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			NotificationListenerService.requestRebind(new ComponentName(context, service));
	}
}

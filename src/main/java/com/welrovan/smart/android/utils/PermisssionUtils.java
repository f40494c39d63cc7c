/*
 * Checks the permissions that the lock screen and launcher rely on, and leads the user to the
 * settings screens that grant them. Special access is requested through a dialog or a notification
 * that opens the matching settings screen. The dialogs start those screens for result with codes
 * 990 to 992, and openSetting uses 993, so the calling activity's onActivityResult can tell which
 * screen returned. Runtime permissions go through checkPermission, which keeps a per-permission
 * asked flag in its own preference file.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;

public class PermisssionUtils {

	public enum PermissionState {GRANTED, DENIED, DISABLE}

	private static final String CHANNEL_ID = "_permissions";

	public static boolean hasPermission(Context context, String permission) {
		// Checks against this process's own pid and uid, so the answer is about this app.
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean canDraw(Context context) {
		// Below M the canDrawOverlays check is not available, and the result is true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	public static boolean canDrawLock(Context context) {
		return canDraw(context);
	}

	public static boolean canWrite(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
	}

	public static boolean hasNotification(Context context) {
		return NotificationViewController.isEnabled(context);
	}

	private static Intent overlaySettings(Context context) {
		return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
	}

	/**
	 * Posts notification 237, whose tap opens the overlay permission settings.
	 */
	public static void showAlertNotificationDrawPermission(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Re-creating an existing channel keeps it and only updates its name, so every call can do
		// this safely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.title_permissions), NotificationManager.IMPORTANCE_DEFAULT));
		// Reusing request code 237 with FLAG_UPDATE_CURRENT keeps a single PendingIntent across
		// calls. From Android 12 a mutability flag such as FLAG_IMMUTABLE is required.
		PendingIntent intent = PendingIntent.getActivity(context, 237, overlaySettings(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		// Reusing id 237 makes a second call replace the earlier notification instead of adding
		// another.
		manager.notify(237, builder.setSmallIcon(R.drawable.ic_layers_black_24dp)
				.setContentTitle(context.getString(R.string.permission_title_overlay))
				.setContentText(context.getString(R.string.permission_desc_overlay))
				.setContentIntent(intent).setAutoCancel(true).build());
	}

	public static void showAlertForLockScreenOverlay(Activity activity) {
		showDialog(activity, R.string.permission_title_overlay, R.string.permission_desc_overlay, overlaySettings(activity), 990);
	}

	public static void showAlertForLockScreenWrite(Activity activity) {
		showDialog(activity, R.string.permission_title_writesetting, R.string.permission_desc_writesetting,
				new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())), 991);
	}

	public static void showNotificationDialog(Activity activity) {
		showDialog(activity, R.string.permission_title_read_notification, R.string.permission_desc_read_notification,
				new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 992);
	}

	/**
	 * Says why the permission is needed; its positive button opens the settings screen for result.
	 */
	private static void showDialog(Activity activity, int title, int message, Intent settings, int requestCode) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(settings, requestCode))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * DISABLE when the permission was asked for before and is refused for good (no rationale to
	 * show); the ask is recorded here.
	 */
	public static PermissionState checkPermission(Activity activity, String permission) {
		if (hasPermission(activity, permission)) return PermissionState.GRANTED;
		SharedPreferences asked = activity.getSharedPreferences("_permissions_asked", Context.MODE_PRIVATE);
		// For example, the first call while denied stores true and returns DENIED. If the user
		// then refuses for good, the rationale check turns false and the next call returns
		// DISABLE. Before the first ask the rationale is also false, which is why the stored flag
		// is needed to tell the two cases apart.
		if (asked.getBoolean(permission, false) && !activity.shouldShowRequestPermissionRationale(permission))
			return PermissionState.DISABLE;
		// The flag is recorded on every call that is not granted, whether or not the caller then
		// actually asks.
		asked.edit().putBoolean(permission, true).apply();
		return PermissionState.DENIED;
	}

	/**
	 * Opens the app's details in the system settings for result 993, which no other row uses, so
	 * that the return refreshes every row.
	 */
	public static void openSetting(Activity activity) {
		activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null)), 993);
	}
}

/*
 * Mirrors the device's active notifications into NotificationViewController for the lock screen
 * and carries out its clear requests. Posted notifications are filtered and deduplicated in
 * groupMap, keyed by notification key or, for app groups on API 30+, by group key. Each is then
 * converted to an NTBean and handed to the controller. Removals drop the map entry and notify the
 * controller, and onUpdateAll rebuilds everything from getActiveNotifications. Keys come from
 * getKey on API 21+ and from getTag below that, both for the map and for the controller.
 */
package com.welrovan.smart.android.screenlock;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.RemoteViews;

import com.welrovan.smart.android.screenlock.locker.NotificationViewController;

import java.util.HashMap;
import java.util.Map;

public class NLService extends BaseNotificationService {

	/**
	 * One stored notification per group key; onPosted uses it to decide whether a new post
	 * replaces the one already shown.
	 */
	private final Map<String, StatusBarNotification> groupMap = new HashMap<>();

	@Override
	public void onClearAll() {

		try {
			groupMap.clear();
			// A SecurityException from cancelling is ignored, which leaves the system
			// notifications in place.
			cancelAllNotifications();
		}catch (SecurityException e){
		}

	}

	@Override
	public void onClear(final int notificationId, final String notificationKey, final String packageName) {
		// Removes only an entry stored under notificationKey. An entry stored under a group key
		// stays until onNotificationRemoved reports the removal.
		if (groupMap.containsKey(notificationKey)) {
			groupMap.remove(notificationKey);
		}
		// Below API 21 the key passed in is the tag, matching the package, tag and id form of
		// cancelNotification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			doRemove(notificationKey);
		} else {
			doRemove(packageName, notificationKey, notificationId);
		}
	}

	@Override
	public void onUpdateAll() {
		try {
			// The map is emptied first so every active notification is added anew. isUpdate=true
			// stops onPosted from sending removals for entries it replaces. The controller is
			// refreshed once, even if the loop throws.
			groupMap.clear();
			StatusBarNotification[] statusBarNotifications = getActiveNotifications();
			if (statusBarNotifications == null) {
				return;
			}
			for (StatusBarNotification statusBarNotification : statusBarNotifications) {
				if (!isBlacklisted(statusBarNotification)) {
					onPosted(statusBarNotification, true);
				}
			}
		} catch (Exception ignored) {

		}
		NotificationViewController.update();
	}

	private PackageManager packageManager;
@Override
	public void onCreate() {
		super.onCreate();
	// appName uses this, so onPosted depends on onCreate having run.
	packageManager = getPackageManager();
	}
	/**
	 * Below KitKat nothing is filtered, and a null notification is always filtered. Otherwise only
	 * posts from the system packages whose title contains a fixed marker text are dropped.
	 */
	static boolean isBlacklisted(StatusBarNotification statusBarNotification) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		}
		if(statusBarNotification == null){
			return true;
		}
		try {
			if (statusBarNotification.getPackageName().equals("android") || statusBarNotification.getPackageName().equals("com.android.systemui")) {
				String title = statusBarNotification.getNotification().extras.getString(Notification.EXTRA_TITLE);
				if(title == null){
					return false;
				}
				return title.contains("CMM Launcher");
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onNotificationPosted(StatusBarNotification statusBarNotification) {
		if (isBlacklisted(statusBarNotification)) {
			return;
		}
		onPosted(statusBarNotification, false);
		NotificationViewController.update();
	}

	/**
	 * Converts one notification into an NTBean and registers it with the controller under its key.
	 * Minimum-priority notifications are skipped.
	 */
	private void onPosted(StatusBarNotification statusBarNotification, boolean isUpdate) {
		try {
			Notification notification = statusBarNotification.getNotification();
			if (notification.priority == Notification.PRIORITY_MIN) {
				return;
			}
			final String notificationKey;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notificationKey = statusBarNotification.getKey();
			} else {
				notificationKey = statusBarNotification.getTag();
			}
			String groupKey;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && statusBarNotification.isAppGroup()) {
				groupKey = statusBarNotification.getGroupKey();
			}else {
				groupKey = notificationKey;
			}
			// Example: two posts in app group G on API 30. The first is stored under G. The second
			// is dropped if the first has an expanded view and it has none; otherwise the first is
			// removed from the controller and replaced.
			if (groupMap.containsKey(groupKey)) {
				StatusBarNotification storedNotification = groupMap.get(groupKey);
				if (hasBigContentView(getApplicationContext(), storedNotification.getNotification()) && !hasBigContentView(getApplicationContext(), notification)) {
					return;
				} else {
					if (!isUpdate) {
						// The controller first drops the replaced entry, by its own id and key.
						NotificationViewController.onRemoved(storedNotification.getId(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? storedNotification.getKey() : storedNotification.getTag(), storedNotification.getPackageName());
					}
					groupMap.remove(groupKey);
				}
			}
			groupMap.put(groupKey, statusBarNotification);
			NotificationViewController.NTBean ntBean = new NotificationViewController.NTBean();
			ntBean.appName = appName(statusBarNotification.getPackageName());
			RemoteViews vSmall = getContentView(getApplicationContext(), notification);
			ntBean.isCustom = isCustom(notification);
			// Standard notifications on API 23+ are rendered from their extras. Custom ones keep
			// the RemoteViews. Without a title the app name stands in, as for custom ones.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ntBean.isCustom) {
				String title = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE, ntBean.appName));
				// The time is shown only when the notification asks for it; 0 means no time.
				if (notification.extras.containsKey(Notification.EXTRA_SHOW_WHEN) && notification.extras.getBoolean(Notification.EXTRA_SHOW_WHEN, false)) {
					ntBean.time = notification.when;
				} else {
					ntBean.time = 0;
				}
				ntBean.title = title;
				// isCustom returned false, so on this path the text chosen by the same
				// big-text-first rule exists and is not blank.
				if (notification.extras.containsKey(Notification.EXTRA_BIG_TEXT)) {
					ntBean.content = notification.extras.get(Notification.EXTRA_BIG_TEXT).toString();
				} else {
					ntBean.content = notification.extras.get(Notification.EXTRA_TEXT).toString();
				}
				Icon largeImage = notification.getLargeIcon();
				if (largeImage != null) {
					ntBean.largeIcon = largeImage.loadDrawable(getApplicationContext());
				}
				Icon smallImage = notification.getSmallIcon();
				if (smallImage != null) {
					ntBean.appIcon = smallImage.loadDrawable(getApplicationContext());
				}
			} else {
				// Below KitKat the extras are not read, so the title is always the app name.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !notification.extras.containsKey(Notification.EXTRA_TITLE)) {
					ntBean.title = ntBean.appName;
				} else {
					ntBean.title = notification.extras.get(Notification.EXTRA_TITLE).toString();
				}
				ntBean.viewSmall = vSmall;
				ntBean.hasLarge = hasBigContentView(getApplicationContext(), notification);
			}
			ntBean.packageName = statusBarNotification.getPackageName();
			ntBean.cancelable = statusBarNotification.isClearable();

			// The same key form as onNotificationRemoved and onClear use, so later removals find
			// this entry in the controller.
			ntBean.mKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? statusBarNotification.getKey() : statusBarNotification.getTag();
			ntBean.mId = statusBarNotification.getId();
			ntBean.pIntent = notification.contentIntent;
			NotificationViewController.onAddNewNotification(ntBean.mKey, ntBean);
		} catch (Exception e) {

		}

	}

/**
 * On API 23+ a notification counts as custom when it has more than one action, has neither text
 * extra, or its chosen text is blank. Below that it always counts as custom. Example: one action
 * and EXTRA_TEXT "Hi" gives false, while two actions give true.
 */
private boolean isCustom(Notification smallNotification) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		if (smallNotification.actions != null && smallNotification.actions.length > 1) {
			return true;
		} else if (!smallNotification.extras.containsKey(Notification.EXTRA_TEXT) && !smallNotification.extras.containsKey(Notification.EXTRA_BIG_TEXT)) {
			return true;
		} else {
			Object textview;
			if (smallNotification.extras.containsKey(Notification.EXTRA_BIG_TEXT)) {
				textview = smallNotification.extras.get(Notification.EXTRA_BIG_TEXT);
			} else {
				textview = smallNotification.extras.get(Notification.EXTRA_TEXT);
			}
			return textview == null || textview.toString().trim().isEmpty();
		}
	} else {
		return true;
	}
}
	/**
	 * Debug dump under the "NotificationDetails" tag. Key, group and notification fields are
	 * logged only on API 26+, and group flags only on API 30+.
	 */
	public void printNotificationDetails(StatusBarNotification sbn) {
		if (sbn == null) {
			Log.d("NotificationDetails", "StatusBarNotification is null");
			return;
		}

		Log.d("NotificationDetails", "Package Name: " + sbn.getPackageName());
		Log.d("NotificationDetails", "ID: " + sbn.getId());
		Log.d("NotificationDetails", "Tag: " + sbn.getTag());
		Log.d("NotificationDetails", "Post Time: " + sbn.getPostTime());

		Notification notification = sbn.getNotification();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d("NotificationDetails", "Key: " + sbn.getKey());
			Log.d("NotificationDetails", "GroupKey: " + sbn.getGroupKey());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Log.d("NotificationDetails", "isAppGroup: " + sbn.isAppGroup());
				Log.d("NotificationDetails", "isGroup: " + sbn.isGroup());
				Log.d("NotificationDetails", "Color: " + sbn.getNotification().color);
			}

			if (notification != null) {
				Log.d("NotificationDetails", "Priority: " + notification.priority);
				Log.d("NotificationDetails", "Visibility: " + notification.visibility);
				Log.d("NotificationDetails", "Defaults: " + notification.defaults);
				Log.d("NotificationDetails", "When: " + notification.when);
				Log.d("NotificationDetails", "Sound: " + notification.sound);
				Log.d("NotificationDetails", "Vibrate: " + notification.vibrate);
				Log.d("NotificationDetails", "Ticker: " + notification.tickerText);
				Log.d("NotificationDetails", "category: " + notification.category);
				Log.d("NotificationDetails", "number: " + notification.number);

				Log.d("NotificationDetails", "actions: " + (notification.actions != null ? notification.actions.length : "0"));
				Log.d("NotificationDetails", "getSettingsText: " + notification.getSettingsText());
			}
		}
		if (notification == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Log.d("NotificationDetails", "Notification object is null");
		}

	}

	// Hàm lấy "App name"
	private String appName(String packageName) {
		// Returns an empty string when the package is not found or the lookup throws.
		ApplicationInfo info;
		try {
			info = packageManager.getApplicationInfo(packageName, 0);
			return packageManager.getApplicationLabel(info).toString();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Checks the bigContentView field first. On API 24+ it rebuilds the view with recoverBuilder,
	 * since newer notifications often leave the field unset. Any exception counts as no expanded
	 * view.
	 */
	private static boolean hasBigContentView(Context context, Notification notification) {
		try {
			RemoteViews bigview = notification.bigContentView;
			boolean hasBigContentView = bigview != null;
			if (!hasBigContentView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Notification.Builder nb = Notification.Builder.recoverBuilder(context, notification);
				bigview = nb.createBigContentView();
				hasBigContentView = bigview != null;
			}
			return hasBigContentView;
		} catch (Exception e) {
			return false;
		}

	}
	/**
	 * Returns the contentView field, otherwise a view rebuilt with recoverBuilder on API 24+,
	 * otherwise null; an exception also yields null.
	 */
	private static RemoteViews getContentView(final Context context, final Notification notification) {
		try {
			if (notification.contentView != null) {
				return notification.contentView;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Notification.Builder nb = Notification.Builder.recoverBuilder(context, notification);
				return nb.createContentView();
			}
			return null;
		} catch (Exception e) {
			return null;
		}

	}
	@Override
	public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
		if (statusBarNotification == null) {
			return;
		}
		String notificationKey;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notificationKey = statusBarNotification.getKey();
		} else {
			notificationKey = statusBarNotification.getTag();
		}
		if (groupMap.containsKey(notificationKey)) {
			groupMap.remove(notificationKey);
		}
		// On API 30+ an app-grouped entry is stored under its group key; it goes when it is the one removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && statusBarNotification.isAppGroup()) {
			StatusBarNotification grouped = groupMap.get(statusBarNotification.getGroupKey());
			if (grouped != null && notificationKey.equals(grouped.getKey())) groupMap.remove(statusBarNotification.getGroupKey());
		}
		// The controller is told even when the map had no entry, for example when the post was
		// filtered as minimum priority.
		NotificationViewController.onRemoved(statusBarNotification.getId(), notificationKey, statusBarNotification.getPackageName());
	}

	/**
	 * Pre-API-21 cancel form; a SecurityException is ignored.
	 */
	public void doRemove(String packageName, String notificationKey, int notificationId) {

		try {
			cancelNotification(packageName, notificationKey, notificationId);
		}catch (SecurityException e){
		}

	}

	/**
	 * API 21+ cancel by key; a SecurityException is ignored.
	 */
	public void doRemove(String notificationKey) {
		try {
			cancelNotification(notificationKey);
		}catch (SecurityException e){
		}
	}
	/**
	 * Starts or checks this listener through ScreenRecieverService.checkAndStartService, passing
	 * this class.
	 */
	public static void startService(Context context) {
		ScreenRecieverService.checkAndStartService(context, NLService.class);
	}
}

/*
 * Tests the list of other apps' notifications on the lock screen. setUp takes the application and
 * a connected NLService from NLServiceTest's helpers. Each notification is put in the shadow's
 * active list and, where the test needs it, passed to onNotificationPosted or
 * onNotificationRemoved as the system would. A screen-on broadcast then brings up the lock window,
 * and its list is read through the adapter's NTBean titles.
 */
package com.welrovan.smart.android.screenlock;

import static com.welrovan.smart.android.TestSupport.idle;
import static com.welrovan.smart.android.TestSupport.lockWindow;
import static com.welrovan.smart.android.TestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.TestSupport;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** Notifications of other apps on the lock screen that NLService shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class LockNotificationsTest {
	private Application mApp;
	private NLService mService;

	@Before
	public void setUp() throws Exception {
		mApp = NLServiceTest.allowListener();
		mService = NLServiceTest.connect();
	}

	private Notification.Builder notification(String title) {
		// The content intent's action carries the title, so a tapped row can be traced through the
		// activity it starts.
		return new Notification.Builder(mApp, "chat").setSmallIcon(R.drawable.lock_camera).setContentTitle(title)
				.setContentText(title + " text").setContentIntent(PendingIntent.getActivity(mApp, title.hashCode(),
						new Intent("com.example.OPEN_" + title), PendingIntent.FLAG_IMMUTABLE));
	}

	private StatusBarNotification post(String packageName, int id, Notification notification) {
		ShadowNotificationListenerService shadow = shadowOf(mService);
		String key = shadow.addActiveNotification(packageName, id, notification);
		// Returns the object the service itself lists for the key, so callbacks get the same
		// notification that getActiveNotifications gives.
		for (StatusBarNotification sbn : mService.getActiveNotifications()) {
			if (sbn.getKey().equals(key)) return sbn;
		}
		// The key has no matching notification in the service's list.
		throw new AssertionError(key);
	}

	private ListView showLock() {
		// Idling lets the screen-on receiver run and add the lock window.
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		return lockWindow().findViewById(R.id.list_noti);
	}

	/** The rows' titles, top first. */
	private String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// Three rows give "Weather Recipes Ferry", with spaces only between titles.
			titles.append(row == 0 ? "" : " ").append(((NotificationViewController.NTBean) list.getAdapter().getItem(row)).title);
		}
		return titles.toString();
	}

	@Test
	public void rowsShowTitlesNewestFirstLeaveWhenRemovedAndATapOpensTheIntent() {
		// Posted before the lock shows, so it enters the list from the active notifications and
		// not from a callback.
		StatusBarNotification first = post("com.example.ferry", 1, notification("Ferry").build());
		ListView list = showLock();
		mService.onNotificationPosted(post("com.example.recipes", 2, notification("Recipes").build()));
		mService.onNotificationPosted(post("com.example.weather", 3, notification("Weather").build()));
		idle();
		assertEquals("Weather Recipes Ferry", titles(list));

		mService.onNotificationRemoved(first);
		idle();
		assertEquals("Weather Recipes", titles(list));

		// Row 0 is Weather; tapping it closes the lock and starts that notification's intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(windows().isEmpty());
		assertEquals("com.example.OPEN_Weather", shadowOf(mApp).getNextStartedActivity().getAction());

		// The next unlock opens nothing; an untitled post shows the app's name.
		mService.onNotificationPosted(post(mApp.getPackageName(), 4, new Notification.Builder(mApp, "c")
				.setSmallIcon(R.drawable.lock_camera).setContentText("Untitled").build()));
		// Weather was opened but never removed from the active list, so the new lock lists it
		// again.
		list = showLock();
		assertEquals("Smart Launcher Weather Recipes Ferry", titles(list));
		lockWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lockWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(windows().isEmpty());
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void aSwipeCancelsItsNotificationAndClearAllEmptiesTheList() {
		post("com.example.chat", 1, notification("Anna").build());
		post("com.example.mail", 2, notification("Ben").build());
		ListView list = showLock();
		// Both rows are laid out as children at the 360 by 720 dp size.
		assertEquals(2, list.getChildCount());

		View row = list.getChildAt(0);
		// Drags from 20 px to 10 px short of the right edge, at the row's vertical middle, in ten
		// steps.
		TestSupport.drag(row, 20, row.getHeight() / 2f, list.getWidth() - 10, row.getHeight() / 2f);
		// A second of looper time lets the swipe's animation end before the counts are read.
		TestSupport.idleFor(1000);
		assertEquals(1, mService.getActiveNotifications().length);
		// The swipe cancels one notification but keeps the lock.
		assertEquals(1, windows().size());

		lockWindow().findViewById(R.id.im_clear_all_notification).performClick();
		idle();
		assertEquals(0, mService.getActiveNotifications().length);
		// With no rows left, the container is hidden rather than removed.
		assertEquals(View.INVISIBLE, lockWindow().findViewById(R.id.notifiation_container).getVisibility());

		// An ongoing one stays.
		mService.onNotificationPosted(post("com.example.music", 3, notification("Song").setOngoing(true).build()));
		mService.onNotificationPosted(post("com.example.mail", 4, notification("Cal").build()));
		lockWindow().findViewById(R.id.im_clear_all_notification).performClick();
		idle();
		// Clear-all cancels Cal but leaves the ongoing Song.
		assertEquals("Song", titles(list));
	}

	@Test
	public void systemAndMinimumPriorityPostsAreLeftOutAndAGroupShowsItsLatest() {
		post("android", 1, notification("CMM Launcher is running").build());
		post("com.example.chat", 2, notification("Quiet").setPriority(Notification.PRIORITY_MIN).build());
		ListView list = showLock();
		// The post from package "android" and the minimum-priority one are both left out, so no
		// row shows and the container is hidden.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, lockWindow().findViewById(R.id.notifiation_container).getVisibility());

		mService.onNotificationPosted(post("com.example.mail", 3, notification("Mail").build()));
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, lockWindow().findViewById(R.id.notifiation_container).getVisibility());

		// A group's later post takes the place of the one before.
		mService.onNotificationPosted(post("com.example.chat", 4, notification("Anna").setGroup("g").build()));
		mService.onNotificationPosted(post("com.example.chat", 5, notification("Ben").setGroup("g").build()));
		idle();
		// Anna and Ben share a package and group "g", so Ben replaces Anna and, being newest,
		// stands ahead of Mail.
		assertEquals("Ben Mail", titles(list));
	}
}

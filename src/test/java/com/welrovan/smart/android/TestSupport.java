package com.welrovan.smart.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: fresh singletons, the lock windows, gestures. */
public final class TestSupport {

	/** The settings singletons keep the first test's context; each test starts them anew. */
	public static void reset() throws Exception {
		for (Class<?> type : new Class<?>[]{LockSetting.class, AppSettings.class, ThemeHelper.class}) {
			Field field = type.getDeclaredField("_instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		LockService.isStarted = false;
	}

	public static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	public static View lockWindow() {
		List<View> views = windows();
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Moves the clocks on, running what falls due on the main looper. */
	public static void idleFor(long millis) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Lets work of other threads reach the main looper. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Makes an app of the given package take the intent. */
	public static void installApp(Intent intent, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** A finger drawn across the view through the given points (view coordinates), in small steps. */
	public static void drag(View target, float... xy) {
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		View view = target.getRootView();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + xy[0], at[1] + xy[1], 0));
		long time = down;
		for (int i = 2; i < xy.length; i += 2) {
			for (int step = 1; step <= 10; step++) {
				float x = xy[i - 2] + (xy[i] - xy[i - 2]) * step / 10f, y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 10f;
				time += 10;
				view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y, 0));
			}
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, at[0] + xy[xy.length - 2], at[1] + xy[xy.length - 1], 0));
	}
}

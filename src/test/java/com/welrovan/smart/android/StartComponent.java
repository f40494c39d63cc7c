/*
 * For each name, show brings the component up under Robolectric and returns the view to capture.
 * For an activity that is its decor view; for the lock and the listener it is the last window
 * added to the window manager. save then measures and lays out that view at the full screen size
 * set by the qualifiers and draws it into a bitmap. Native graphics mode makes that drawing
 * produce real pixels.
 */
package com.welrovan.smart.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.screenlock.NLService;
import com.welrovan.smart.android.settings.ui.AboutusActivity;
import com.welrovan.smart.android.settings.ui.SearchThemesActivity;
import com.welrovan.smart.android.settings.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

import themeserver.ThemeServer;

/**
 * The start: runs the component that -Dstart names (about, permissions, themes, lock, listener),
 * or each in turn, and saves a picture of what it shows to target/screens/<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartComponent {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start", "");
		// An empty or absent property selects all five names, in this order.
		String[] names = name.isEmpty() ? new String[]{"about", "permissions", "themes", "lock", "listener"} : new String[]{name};
		for (String each : names) save(each, show(each));
	}

	private View show(String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		switch (name) {
			case "about":
				return decor(Robolectric.setupActivity(AboutusActivity.class));
			case "permissions":
				return decor(Robolectric.setupActivity(SettingsActivity.class));
			case "themes":
				// The theme server is started at the address from the app's resources before the
				// activity is set up.
				ThemeServer.start(app.getString(R.string.theme_api_url));
				Activity themes = Robolectric.setupActivity(SearchThemesActivity.class);
				// About one second of idling, 50 rounds of 20 ms, lets results from other threads
				// reach the main looper before the capture.
				for (int i = 0; i < 50; i++) {
					ShadowLooper.idleMainLooper();
					Thread.sleep(20);
				}
				return decor(themes);
			case "lock":
				// Without the overlay permission the lock draws nothing, and lockWindow would
				// return null.
				ShadowSettings.setCanDrawOverlays(true);
				Robolectric.buildService(LockService.class).create().startCommand(0, 1);
				return TestSupport.lockWindow();
			case "listener":
				ShadowSettings.setCanDrawOverlays(true);
				shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
				// Lists NLService as an enabled notification listener, in the "package/class" form
				// this setting holds.
				Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
						app.getPackageName() + "/" + NLService.class.getName());
				Robolectric.buildService(NLService.class).create().get().onListenerConnected();
				// The screen-on broadcast is what brings the lock up, and idling runs its
				// receiver.
				app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
				ShadowLooper.idleMainLooper();
				return TestSupport.lockWindow();
		}
		throw new IllegalArgumentException("unknown start: " + name + " (about, permissions, themes, lock, listener)");
	}

	private static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static void save(String name, View view) throws Exception {
		// w360dp-h720dp at xhdpi, 2 pixels per dp, gives 720 by 1440 pixels.
		int width = view.getResources().getDisplayMetrics().widthPixels;
		int height = view.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY forces that size whatever the view's layout parameters ask for.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory of the test run.
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start " + name + ": " + file.getAbsolutePath());
	}
}

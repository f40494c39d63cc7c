/*
 * Checks AboutusActivity's buttons, its theme choice and its database export, and WebActivity's
 * choice of page. click presses a view and takes the next activity the shadow recorded, or null
 * when the press started nothing. The theme is read from the isLightTheme attribute. A "dark" flag
 * in the "_theme" preferences sets it, or, when there is no flag, the system's night mode does.
 * The "action_" extra selects WebActivity's page: 0 privacy, 1 terms, 2 licences.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest {

	private static AboutusActivity open() {
		// setupActivity takes the activity through create, start, resume and visible, so its views
		// are ready to click.
		return Robolectric.setupActivity(AboutusActivity.class);
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean isLight(Activity activity) {
		// A missing attribute reads as false, so a theme that never sets it counts as dark here.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.isLightTheme});
		boolean light = a.getBoolean(0, false);
		a.recycle();
		return light;
	}

	private static void setDark(boolean dark) {
		// The flag is committed before open, so the new activity reads it while it is being
		// created.
		RuntimeEnvironment.getApplication().getSharedPreferences("_theme", Context.MODE_PRIVATE).edit().putBoolean("dark", dark).commit();
	}

	@Test
	public void eachButtonStartsWhatItSays() {
		AboutusActivity about = open();
		// With no store app installed, feedback opens the store's web page. The next test installs
		// an app for the market scheme and gets that address instead.
		Intent market = click(about, R.id.btn_feedback);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.welrovan.smart.android"), market.getData());

		Intent licence = click(about, R.id.btn_licence);
		assertEquals(WebActivity.class.getName(), licence.getComponent().getClassName());
		assertEquals(2, licence.getIntExtra("action_", -1));

		Intent chooser = click(about, R.id.btn_contact);
		// Contact wraps a mailto intent in a chooser. The inner intent carries one recipient and
		// the subject string.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("mailto:"), mail.getData());
		assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(about.getString(R.string.subject_contact), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertEquals(0, click(about, R.id.btn_privacy).getIntExtra("action_", -1));
		assertEquals(1, click(about, R.id.btn_terms).getIntExtra("action_", -1));
	}

	@Test
	public void theMarketAppTakesFeedbackWhenThereIsOne() {
		Uri page = Uri.parse("market://details?id=com.welrovan.smart.android");
		TestSupport.installApp(new Intent(Intent.ACTION_VIEW, page), "com.example.store");
		assertEquals(page, click(open(), R.id.btn_feedback).getData());
	}

	@Test
	public void offlinePrivacyAndTermsSayThereIsNoInternet() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, so privacy and terms start nothing and show a
		// toast instead. The toast record is reset in between, so the second assertion sees a new
		// toast and not the first one.
		shadowOf(cm).setActiveNetworkInfo(null);
		AboutusActivity about = open();
		assertNull(click(about, R.id.btn_privacy));
		assertEquals(about.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(click(about, R.id.btn_terms));
		assertEquals(about.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensInTheChosenThemeElseTheSystemOne() {
		// With no flag and a day configuration the theme is light. Setting the flag switches it to
		// dark, and clearing the flag switches it back to light.
		assertTrue(isLight(open()));
		setDark(true);
		assertFalse(isLight(open()));
		setDark(false);
		assertTrue(isLight(open()));
	}

	@Test
	@Config(qualifiers = "night")
	public void withoutAChoiceTheNightModeIsDark() {
		assertFalse(isLight(open()));
	}

	@Test
	public void exportDatabaseCopiesLauncherDbToDownloads() throws Exception {
		AboutusActivity about = open();
		// The database directory is created first, then three known bytes are written to
		// launcher.db.
		File db = about.getDatabasePath("launcher.db");
		db.getParentFile().mkdirs();
		Files.write(db.toPath(), new byte[]{1, 2, 3});
		about.exportDatabase();
		// The export lands in public Downloads, named db_ plus digits plus .db. The test expects
		// exactly one such file, holding the same bytes, and a toast that names its path.
		File[] copies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles((d, name) -> name.matches("db_\\d+\\.db"));
		assertEquals(1, copies.length);
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copies[0].toPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(copies[0].getAbsolutePath()));
	}

	@Test
	public void webActivityShowsTheNamedPage() throws Exception {
		assertEquals("file:///android_asset/licenses.html", loaded(2));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_privacy), loaded(0));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_terms), loaded(1));
		assertTrue(new String(RuntimeEnvironment.getApplication().getAssets().open("licenses.html").readAllBytes()).contains("Glide"));
	}

	private static String loaded(int action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("action_", action);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The WebView is taken as the first child of the content frame, and its shadow reports the
		// last URL loaded.
		WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(view).getLastLoadedUrl();
	}
}

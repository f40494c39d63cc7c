/*
 * Tests SearchThemesActivity against a local theme server: a search filters the list, and a
 * watched rewarded video unlocks a locked theme. setUp starts the server at the app's theme API
 * address, zeroes RequestServiceImpl.time so the list is fetched, and marks no IronSource video as
 * ready. It then opens the activity and lets it settle. rows renders the visible list as names,
 * adding "(locked)" for rows showing the lock icon and ending each with a semicolon.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.TestSupport;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class SearchThemesActivityTest {
	private SearchThemesActivity mActivity;
	private RecyclerView mList;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ThemeServer.start(app.getString(R.string.theme_api_url));
		// A zero stamp makes the activity fetch the list rather than reuse one. The last test
		// shows the stamp is nonzero after a fetch.
		RequestServiceImpl.time = 0;
		// The SDK's ready flag is a private static field. It is set to false by reflection so that
		// no ready video carries over from an earlier test.
		Field available = IronSource.class.getDeclaredField("sAvailable");
		available.setAccessible(true);
		available.set(null, false);
		mActivity = Robolectric.setupActivity(SearchThemesActivity.class);
		mList = mActivity.findViewById(R.id.recycler_themes);
		// Lets the first fetch fill the list before the tests count rows.
		TestSupport.settle();
	}

	private void search(String text) {
		((EditText) mActivity.findViewById(R.id.edit_search_theme)).setText(text);
		TestSupport.idle();
	}

	private String rows() {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < mList.getChildCount(); i++) {
			View row = mList.getChildAt(i);
			rows.append(((TextView) row.findViewById(R.id.text_theme_name)).getText());
			if (row.findViewById(R.id.image_theme_lock).getVisibility() == View.VISIBLE) rows.append(" (locked)");
			rows.append(';');
		}
		return rows.toString();
	}

	private void tap(int row) {
		mList.getChildAt(row).performClick();
		TestSupport.idle();
		// Two passes over the looper, since the assertions after a tap expect the unlock to be
		// finished only after both.
		TestSupport.idle();
	}

	@Test
	public void aSearchListsTheMatchesAndAWatchedAdUnlocksTheTheme() {
		// Five themes are listed before any filter.
		assertEquals(5, mList.getChildCount());
		search("aurora");
		// There are two matches for aurora, and the second stays locked until its tap plays a
		// reward.
		assertEquals("Aurora;Aurora Night (locked);", rows());
		tap(1);
		assertEquals("Aurora;Aurora Night;", rows());
	}

	@Test
	public void aLaterThemeIsUnlockedByAReadyIronSourceVideo() throws Exception {
		search("aurora");
		tap(1);
		// The first watch also loaded an IronSource video, which the next watch plays.
		assertTrue(IronSource.isRewardedVideoAvailable());
		search("neon");
		// Unlocking this theme plays the video that is ready, and that video is then used up.
		assertEquals("Neon City (locked);", rows());
		tap(0);
		assertEquals("Neon City;", rows());
		assertTrue(!IronSource.isRewardedVideoAvailable());

		// A late close from the SDK's thread, and the screen closes before it is handled.
		Field sdkListener = IronSource.class.getDeclaredField("sListener");
		sdkListener.setAccessible(true);
		LevelPlayRewardedVideoListener listener = (LevelPlayRewardedVideoListener) sdkListener.get(null);
		Thread late = new Thread(() -> listener.onAdClosed(new AdInfo()));
		late.start();
		late.join();
		mActivity.cancelRewardCallback();
		TestSupport.idle();
	}

	@Test
	public void offlineTheThemeStaysLockedAndTheUserIsTold() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		search("neon");
		tap(0);
		assertEquals(mActivity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals("Neon City (locked);", rows());
		boolean[] refused = {false};
		// Offline, startWatch reports no reward to its callback at once, before any idle.
		mActivity.startWatch(rewarded -> refused[0] = !rewarded);
		assertTrue(refused[0]);
	}

	@Test
	public void theListIsFetchedAgainOnlyAfterAnHourOrWhenTimeIsReset() throws Exception {
		// The first fetch set the stamp. A later search reuses the list and leaves the stamp
		// unchanged, while a zero stamp makes the next search fetch again and set a new stamp.
		long fetched = RequestServiceImpl.time;
		assertTrue(fetched > 0);
		search("ocean");
		assertEquals("Ocean Blue;", rows());
		assertEquals(fetched, RequestServiceImpl.time);
		RequestServiceImpl.time = 0;
		search("forest");
		TestSupport.settle();
		assertEquals("Forest;", rows());
		assertTrue(RequestServiceImpl.time > 0);
	}
}

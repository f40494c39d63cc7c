/*
 * Tests a home-page unit that holds a block of list positions from a settable start index, fills
 * them with recommendations from its native unit, and keeps the items in a shared data provider.
 * setUp builds the unit with start index 5 and a count of 3, so the tests read positions 5 to 7.
 * It also records errors and duplication events as strings. Stub native units count their
 * requests, so retries and dropped fetches are checked by number.
 */
package com.taboola.android.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.tblnative.TBLNativeUnit;
import com.taboola.android.tblnative.TBLRecommendationRequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The 40 s window is read with System.currentTimeMillis: instrumented, it follows Robolectric's clock.
@Config(instrumentedPackages = "com.taboola.android.homepage")
public class TBLHomePageUnitTest {
	/**
	 * Entries read "error unitName", so assertions compare whole strings such as
	 * "FAILED_TO_RETRIEVE_RECOMMENDATION unit".
	 */
	private final List<String> mErrors = new ArrayList<>();
	/**
	 * Entries read "url requestId", so the last test can compare the request ids of two responses.
	 */
	private final List<String> mDuplications = new ArrayList<>();
	private TBLHomePageDataProvider mProvider;
	private TBLHomePageUnit mUnit;
	/**
	 * Shared by every FailingUnit of a test; JUnit makes a new instance for each test, so it
	 * starts at 0.
	 */
	private int mRequests;

	/** A native unit whose requests fail, or never answer. */
	private class FailingUnit extends TBLNativeUnit {
		/**
		 * True fails each request at once, inside fetchRecommendations; false never calls back, so
		 * the fetch stays pending.
		 */
		private final boolean mAnswer;

		FailingUnit(boolean answer) {
			super("placement");
			mAnswer = answer;
		}

		@Override
		public void fetchRecommendations(TBLRecommendationRequestCallback callback) {
			mRequests++;
			if (mAnswer) callback.onRecommendationsFailed(new Exception("offline"));
		}
	}

	@Before
	public void setUp() {
		mProvider = new TBLHomePageDataProvider(2);
		mUnit = new TBLHomePageUnit(mProvider, new TBLPublisherInfo("publisher"), new HomePageEventsHelper() {
			@Override
			public void sendDuplicationEvent(String duplicateUrl, String requestId, String viewId) {
				mDuplications.add(duplicateUrl + " " + requestId);
			}
		}, "unit", 3, "view");
		mUnit.setTBLHomePageListener((error, unitName) -> mErrors.add(error + " " + unitName));
		mUnit.setTBLNativeUnit(new TBLNativeUnit("placement"));
		mUnit.setStartPositionIndex(5);
	}

	@Test
	public void fetchedItemsStandAtTheUnitsPositions() {
		mUnit.fetchContent();
		for (int position = 5; position <= 7; position++) assertTrue(mUnit.getHomePageItem(position).isRecommendationSet());
		// 8 is one past 5 + 3 - 1 and 4 is before the start, so neither holds an item.
		assertNull(mUnit.getHomePageItem(8));
		assertNull(mUnit.getHomePageItem(4));
	}

	@Test
	public void aFailingRequestIsTriedThreeTimesThenReported() {
		mUnit.setTBLNativeUnit(new FailingUnit(true));
		mUnit.fetchContent();
		// One fetchContent with an immediately failing unit makes three requests and a single
		// error; afterwards no position is swapped even though the config asks for three.
		assertEquals(3, mRequests);
		assertEquals(Collections.singletonList("FAILED_TO_RETRIEVE_RECOMMENDATION unit"), mErrors);
		assertFalse(mUnit.shouldPositionBeSwapped(new TBLHomePageConfig(Collections.singletonMap("unit", 3)), 5));
	}

	@Test
	public void aPendingFetchDropsNewOnesFor40Seconds() {
		mUnit.setTBLNativeUnit(new FailingUnit(false));
		mUnit.fetchContent();
		mUnit.fetchContent();
		// The second fetch falls inside the window of the first, still unanswered one, so it sends
		// nothing.
		assertEquals(1, mRequests);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(41));
		mUnit.fetchContent();
		// 41 s is past the window, so the next fetch sends a request again.
		assertEquals(2, mRequests);
	}

	@Test
	public void aNewFetchClearsTheOldItems() {
		mUnit.fetchContent();
		TBLHomePageItem old = mUnit.getHomePageItem(5);
		mUnit.fetchContent();
		// A refetch resets the old item instead of reusing it, and position 5 then holds a new,
		// filled item.
		assertFalse(old.isRecommendationSet());
		assertTrue(mUnit.getHomePageItem(5).isRecommendationSet());
		assertTrue(old != mUnit.getHomePageItem(5));
	}

	@Test
	public void withoutAStartPositionNoItemNoSwapAndAnError() {
		mUnit.setStartPositionIndex(null);
		assertFalse(mUnit.shouldPositionBeSwapped(new TBLHomePageConfig(Collections.singletonMap("unit", 3)), 5));
		assertNull(mUnit.getHomePageItem(5));
		// One error for the two calls: only one of them reports the missing start position.
		assertEquals(Collections.singletonList("SWAP_FAILED_DUE_TO_MISSING_START_POSITION_ON_UNIT unit"), mErrors);
	}

	@Test
	public void positionsAreSwappedWhileContentIsExpectedOrHeld() {
		TBLHomePageConfig config = new TBLHomePageConfig(Collections.singletonMap("unit", 4));
		// Before any fetch, the configured count of 4 from index 5 reaches 8, so 5 is swapped and
		// 9 is not.
		assertTrue(mUnit.shouldPositionBeSwapped(config, 5));
		assertFalse(mUnit.shouldPositionBeSwapped(config, 9));
		mUnit.fetchContent();
		// After the fetch, 7 is swapped because it holds a recommendation.
		assertTrue(mUnit.shouldPositionBeSwapped(config, 7));
		// The config swaps a fourth position, but no recommendation came for it.
		assertFalse(mUnit.shouldPositionBeSwapped(config, 8));
	}

	@Test
	public void oneDuplicationEventPerResponse() {
		mUnit.fetchContent();
		mUnit.sendDuplicationEvent("a");
		mUnit.sendDuplicationEvent("b");
		// Only the first duplication after a response is sent, so "b" is dropped.
		assertEquals(1, mDuplications.size());
		mUnit.fetchContent();
		mUnit.sendDuplicationEvent("c");
		assertEquals(2, mDuplications.size());
		// substring(2) drops the "c " prefix and leaves the second request id; the first entry not
		// ending in it shows that each response has its own id.
		assertFalse(mDuplications.get(0).endsWith(mDuplications.get(1).substring(2)));
	}

	@Test
	public void clearReleasesAll() {
		mUnit.fetchContent();
		TBLHomePageItem item = mUnit.getHomePageItem(5);
		assertNotNull(item);
		mUnit.clear();
		// clear resets held items, drops the native unit and removes the unit's items from the
		// shared provider.
		assertFalse(item.isRecommendationSet());
		assertNull(mUnit.getTBLNativeUnit());
		assertTrue(mProvider.getAllHomePageItemsForPageUnit(mUnit).isEmpty());
	}
}

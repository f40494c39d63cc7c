// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
// A download runs the unit's fetch and keeps one item per recommendation for the unit.
package com.taboola.android.homepage;

import com.taboola.android.tblnative.TBLPlacement;
import com.taboola.android.tblnative.TBLRecommendationsResponse;
import com.taboola.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TBLHomePageDataProvider {
	private final Map<String, ArrayList<TBLHomePageItem>> mItems = new HashMap<>();
	private final int mMaxFetchingRetryAttempts;

	public TBLHomePageDataProvider(int maxFetchingRetryAttempts) {
		mMaxFetchingRetryAttempts = maxFetchingRetryAttempts;
	}

	public int getMaxFetchingRetryAttempts() {
		return mMaxFetchingRetryAttempts;
	}

	public void downloadDataForUnit(final TBLHomePageUnit unit) {
		unit.fetchContent(false, new TBLHomePageRecommendationRequestCallback() {
			@Override
			public void onRecommendationsFetched(TBLRecommendationsResponse response) {
				ArrayList<TBLHomePageItem> items = new ArrayList<>();
				TBLPlacement placement = unit.getTBLNativeUnit() == null ? null
						: response.getPlacementsMap().get(unit.getTBLNativeUnit().getPlacementName());
				if (placement != null) {
					for (String recommendation : placement.getItems()) items.add(new TBLHomePageItem(recommendation));
				}
				mItems.put(unit.getUnitName(), items);
			}

			@Override
			public void onRecommendationsFailed(Throwable throwable) {
			}

			@Override
			public void onRequestCanceled() {
			}
		});
	}

	public TBLHomePageItem getHomePageItem(int relativePosition, TBLHomePageUnit unit) {
		ArrayList<TBLHomePageItem> items = mItems.get(unit.getUnitName());
		return items == null || relativePosition < 0 || relativePosition >= items.size() ? null : items.get(relativePosition);
	}

	public ArrayList<TBLHomePageItem> getAllHomePageItemsForPageUnit(TBLHomePageUnit unit) {
		ArrayList<TBLHomePageItem> items = mItems.get(unit.getUnitName());
		return items == null ? new ArrayList<>() : new ArrayList<>(items);
	}

	public void clearHomePageItemsForUnitFromCache(String unitName, ArrayList<TBLHomePageItem> items) {
		ArrayList<TBLHomePageItem> kept = mItems.get(unitName);
		if (kept != null) kept.removeAll(items);
	}

	public void notifyFailedToRetrieveNewData(String unitName) {
		TBLLogger.d("TBLHomePageDataProvider", "no new data for unit " + unitName);
	}
}

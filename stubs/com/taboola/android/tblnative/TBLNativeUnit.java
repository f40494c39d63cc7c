// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
// A request is answered at once with a response holding this unit's placement: a new request id
// and as many recommendations as the request's rec count.
package com.taboola.android.tblnative;

import com.taboola.android.listeners.TBLNativeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TBLNativeUnit {
	private final String mPlacementName;
	private TBLRequestData mRequestData = new TBLRequestData();

	public TBLNativeUnit(String placementName) {
		mPlacementName = placementName;
	}

	public String getPlacementName() {
		return mPlacementName;
	}

	public void setTBLNativeListener(TBLNativeListener listener) {
	}

	public void setRequestData(TBLRequestData requestData) {
		mRequestData = requestData;
	}

	public void fetchRecommendations(TBLRecommendationRequestCallback callback) {
		String requestId = UUID.randomUUID().toString();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < mRequestData.getRecCount(); i++) items.add(requestId + "#" + i);
		callback.onRecommendationsFetched(new TBLRecommendationsResponse(
				Collections.singletonMap(mPlacementName, new TBLPlacement(requestId, items))));
	}

	public void clear() {
	}
}

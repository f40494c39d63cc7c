// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
// The events are logged.
package com.taboola.android.homepage;

import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.tblnative.TBLPlacement;
import com.taboola.android.tblnative.TBLRecommendationsResponse;
import com.taboola.android.utils.TBLLogger;

public class HomePageEventsHelper {
	private static final String TAG = "HomePageEventsHelper";

	public void sendEventWhenLessRecommendationsAreReceived(TBLRecommendationsResponse response, TBLPublisherInfo publisherInfo,
			String placementName, String requestId, String viewId, int reqCount) {
		TBLPlacement placement = response.getPlacementsMap().get(placementName);
		int received = placement == null ? 0 : placement.getItems().size();
		if (received < reqCount)
			TBLLogger.d(TAG, String.format("%s got %s of %s recommendations, request %s", publisherInfo.getPublisherName(), received, reqCount, requestId));
	}

	public void sendDuplicationEvent(String duplicateUrl, String requestId, String viewId) {
		TBLLogger.d(TAG, String.format("duplicate %s in request %s, view %s", duplicateUrl, requestId, viewId));
	}
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.cyratra.android.tblnative;

public interface TBLRecommendationRequestCallback {
	void onRecommendationsFetched(TBLRecommendationsResponse response);

	void onRecommendationsFailed(Throwable throwable);
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.tblnative;

public interface TBLRecommendationRequestCallback {
	void onRecommendationsFetched(TBLRecommendationsResponse response);

	void onRecommendationsFailed(Throwable throwable);
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.cyratra.android.homepage;

import com.cyratra.android.tblnative.TBLRecommendationRequestCallback;

public interface TBLHomePageRecommendationRequestCallback extends TBLRecommendationRequestCallback {
	void onRequestCanceled();
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.homepage;

import com.taboola.android.tblnative.TBLRecommendationRequestCallback;

public interface TBLHomePageRecommendationRequestCallback extends TBLRecommendationRequestCallback {
	void onRequestCanceled();
}

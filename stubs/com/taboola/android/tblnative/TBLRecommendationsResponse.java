// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.tblnative;

import java.util.Map;

public class TBLRecommendationsResponse {
	private final Map<String, TBLPlacement> mPlacements;

	public TBLRecommendationsResponse(Map<String, TBLPlacement> placements) {
		mPlacements = placements;
	}

	public Map<String, TBLPlacement> getPlacementsMap() {
		return mPlacements;
	}
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.homepage;

import java.util.Map;

/** How many positions of each unit are swapped for recommendations, from the unit's start. */
public class TBLHomePageConfig {
	private final Map<String, Integer> mSwappedPositions;

	public TBLHomePageConfig(Map<String, Integer> swappedPositions) {
		mSwappedPositions = swappedPositions;
	}

	public boolean shouldWeSwapPosition(String unitName, int relativePosition) {
		Integer count = mSwappedPositions.get(unitName);
		return count != null && relativePosition >= 0 && relativePosition < count;
	}
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.homepage;

import com.taboola.android.listeners.TBLHomePageListener;
import com.taboola.android.listeners.TBLNativeListener;

/** One position of a home-page unit and the recommendation it shows. */
public class TBLHomePageItem {
	private String mRecommendation;
	private TBLNativeListener mNativeListener;
	private TBLHomePageListener mHomePageListener;

	public TBLHomePageItem(String recommendation) {
		mRecommendation = recommendation;
	}

	public void setNativeListener(TBLNativeListener listener) {
		mNativeListener = listener;
	}

	public void setHomePageListener(TBLHomePageListener listener) {
		mHomePageListener = listener;
	}

	public boolean isRecommendationSet() {
		return mRecommendation != null;
	}

	public void clear() {
		mRecommendation = null;
		mNativeListener = null;
		mHomePageListener = null;
	}
}

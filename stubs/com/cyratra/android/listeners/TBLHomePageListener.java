// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.cyratra.android.listeners;

public interface TBLHomePageListener {
	void onHomePageError(String error, String unitName);
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.listeners;

public interface TBLHomePageListener {
	void onHomePageError(String error, String unitName);
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.tblnative;

import java.util.List;

/** One placement of a response: its request id and its recommendations. */
public class TBLPlacement {
	private final String mRequestId;
	private final List<String> mItems;

	public TBLPlacement(String requestId, List<String> items) {
		mRequestId = requestId;
		mItems = items;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public List<String> getItems() {
		return mItems;
	}
}

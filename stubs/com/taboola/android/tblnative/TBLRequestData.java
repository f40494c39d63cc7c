// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.tblnative;

public class TBLRequestData {
	private int mRecCount;

	public TBLRequestData setAvailable(boolean available) {
		return this;
	}

	public TBLRequestData setRecCount(int recCount) {
		mRecCount = recCount;
		return this;
	}

	public int getRecCount() {
		return mRecCount;
	}

	public TBLRequestData setViewId(String viewId) {
		return this;
	}

	public TBLRequestData setShouldExecuteFirstBatchOnly() {
		return this;
	}

	public TBLRequestData setTargetType(String targetType) {
		return this;
	}

	public TBLRequestData setUserUnifiedId(String unifiedId) {
		return this;
	}
}

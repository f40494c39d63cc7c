// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android;

public class TBLPublisherInfo {
	private final String mPublisherName;

	public TBLPublisherInfo(String publisherName) {
		mPublisherName = publisherName;
	}

	public String getPublisherName() {
		return mPublisherName;
	}
}

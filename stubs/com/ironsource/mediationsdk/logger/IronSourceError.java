// Stand-in for the IronSource SDK (an ad service, not rebuilt here).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
	private final int mCode;
	private final String mMessage;

	public IronSourceError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString() {
		return mCode + ": " + mMessage;
	}
}

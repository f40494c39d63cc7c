// Stand-in for the AdMob SDK (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public class AdError {
	private final String mMessage;

	public AdError(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}

// Stand-in for the IronSource SDK (an ad service, not rebuilt here).
// A load makes one video available; showing it reports opened, rewarded and closed, and with
// none available the show fails.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class IronSource {

	public enum AD_UNIT {REWARDED_VIDEO}

	private static boolean sAvailable;
	private static LevelPlayRewardedVideoListener sListener;

	public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
	}

	public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
		sListener = listener;
	}

	public static void loadRewardedVideo() {
		sAvailable = true;
		if (sListener != null) sListener.onAdAvailable(new AdInfo());
	}

	public static boolean isRewardedVideoAvailable() {
		return sAvailable;
	}

	public static void showRewardedVideo(String placementName) {
		if (sListener == null) return;
		AdInfo info = new AdInfo();
		if (!sAvailable) {
			sListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), info);
			return;
		}
		sAvailable = false;
		sListener.onAdOpened(info);
		sListener.onAdRewarded(new Placement(placementName), info);
		sListener.onAdClosed(info);
		sListener.onAdUnavailable();
	}
}

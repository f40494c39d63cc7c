// Stand-in for the AdMob SDK (an ad service, not rebuilt here).
// A load always succeeds on the main thread; showing reports shown, the reward, then dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private FullScreenContentCallback mCallback;

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		mCallback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		if (mCallback != null) mCallback.onAdShowedFullScreenContent();
		listener.onUserEarnedReward(new RewardItem());
		if (mCallback != null) mCallback.onAdDismissedFullScreenContent();
	}
}

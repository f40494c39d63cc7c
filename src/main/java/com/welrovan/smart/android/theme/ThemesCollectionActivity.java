package com.welrovan.smart.android.theme;

/**
 * Holds the callback that a rewarded ad answers when it ends.
 */
public class ThemesCollectionActivity {

	public interface RewardAdCallback {
		void onComplete(boolean rewarded);
	}
}

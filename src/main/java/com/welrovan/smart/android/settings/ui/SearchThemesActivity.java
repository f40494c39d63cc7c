/*
 * Adds rewarded-video ads to the theme search screen: IronSource alone when
 * LauncherApplication.SHOW_ADMOB() is false, otherwise AdMob with IronSource as a fallback after
 * the first attempt. startWatch is the entry point; it shows a ready ad or starts a load, and
 * loadRewardVideo calls startWatch again once an AdMob ad arrives, so one request can pass through
 * it twice. An attempt reports through the supplied RewardAdCallback whether a reward was earned,
 * from the AdMob content callbacks or from the IronSource listener set up in initRewardListener.
 * mISCallback ties IronSource events to the current attempt.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

public class SearchThemesActivity extends SearchThemeActivity {

    /**
     * Set while an AdMob load is in flight, so a second call does not start an overlapping load.
     */
    private boolean loadingRewarded = false;
    private RewardedAd mRewardedAd;
    /**
     * True from onAdLoaded until the ad is rewarded or dismissed; isRewardVideoLoaded also
     * requires mRewardedAd to be set.
     */
    private boolean hasRewardVideoLoaded = false;
    /**
     * Set by the AdMob reward listener and reported when the ad is dismissed.
     */
    private boolean rewardEarned = false;
    /**
     * The first AdMob-mode attempt without a loaded ad always loads from AdMob even if IronSource
     * has a video ready; later attempts take the IronSource video when one is available.
     */
    private boolean isFirstTimeReward=true;

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // IronSource is set up for rewarded video and its listener registered once the list is
        // built; both steps are skipped below API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        initRewardListener();
    }

    protected void loadRewardVideo(final ThemesCollectionActivity.RewardAdCallback callback) {
        // Answers false at once if a load is already running, an ad is already loaded, ads are
        // off, or there is no network.
        if (loadingRewarded || isRewardVideoLoaded() || !LauncherApplication.LAUNCHER_SHOW_ADS() || !RequestServiceImpl.isNetworkAvailable(getApplicationContext())) {
            callback.onComplete(false);
            return;
        }
        loadingRewarded = true;
        String rewardId = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
        // On success the ad is shown at once through startWatch, which now finds mRewardedAd set;
        // on failure all load state is cleared so a later call can try again.
        RewardedAd.load(this, rewardId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mRewardedAd = null;
                hasRewardVideoLoaded = false;
                loadingRewarded = false;
                callback.onComplete(false);
                Toast.makeText(SearchThemesActivity.this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                hasRewardVideoLoaded = true;
                loadingRewarded = false;
                startWatch(callback);
            }
        });
    }

    @Override
    protected void startWatch(final ThemesCollectionActivity.RewardAdCallback callback) {
        // Detaches any callback left from an earlier IronSource attempt, so its listener events
        // cannot answer this request.
        mISCallback = null;
        // IronSource-only mode: show a ready video, or start a load and report false at once, so
        // the caller must ask again after the load.
        if (!LauncherApplication.SHOW_ADMOB()) {
            // Cleared before each IronSource show so a reward from an earlier video is not
            // reported.
            ironSourceRewardEarned = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && IronSource.isRewardedVideoAvailable()) {
                mISCallback = callback;
                IronSource.showRewardedVideo("PremiumTheme");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    IronSource.loadRewardedVideo();
                callback.onComplete(false);
                Toast.makeText(SearchThemesActivity.this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    callback.onComplete(rewardEarned);
                    // Dropping the spent ad makes the next attempt load a new one.
                    hasRewardVideoLoaded = false;
                    mRewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    callback.onComplete(false);
                    hasRewardVideoLoaded = false;
                    // A RewardedAd that failed to show is spent too; the next attempt loads anew.
                    mRewardedAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }
            });
            // Cleared right before show; onAdDismissedFullScreenContent reports whatever it holds
            // then, so a video closed before the reward reports false.
            rewardEarned = false;
            mRewardedAd.show(SearchThemesActivity.this, rewardItem -> {
                hasRewardVideoLoaded = false;
                rewardEarned = true;
            });
        } else {
            // No AdMob ad is held: reset the AdMob flags, then either show an IronSource video or
            // load.
            rewardEarned = false;
            hasRewardVideoLoaded = false;
            if (RequestServiceImpl.isNetworkAvailable(getApplicationContext())) {
                ironSourceRewardEarned = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && IronSource.isRewardedVideoAvailable() && !isFirstTimeReward) {
                    mISCallback = callback;
                    IronSource.showRewardedVideo("PremiumTheme");
                } else {
                    // loadRewardVideo answers this callback itself, by showing the AdMob ad once
                    // loaded or by reporting false, while IronSource is asked to load as well.
                    isFirstTimeReward=false;
                    loadRewardVideo(callback);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        IronSource.loadRewardedVideo();
                }
            } else {
                // Without a network neither source is tried.
                callback.onComplete(false);
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initRewardListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        // One listener serves every IronSource rewarded event; only the show-failed, rewarded and
        // closed events act, and each reads mISCallback to find the current attempt.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {

            }

            @Override
            public void onAdUnavailable() {

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {

            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                // IronSource may call back off the main thread, so the callback of this attempt
                // is posted to the UI thread.
                final ThemesCollectionActivity.RewardAdCallback callback = mISCallback;
                if (callback != null) {
                    runOnUiThread(() -> callback.onComplete(false));
                }
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // A reward counts only while an attempt is pending; onAdClosed then reports it.
                if (mISCallback != null)
                    ironSourceRewardEarned = true;
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                // Callback and flag are copied before posting, so the UI-thread call reports the
                // values seen at close time even if a new attempt changes the fields first.
                final ThemesCollectionActivity.RewardAdCallback callback = mISCallback;
                final boolean rewarded = ironSourceRewardEarned;
                if (callback != null)
                    runOnUiThread(() -> callback.onComplete(rewarded));
            }
        });
    }

    /**
     * Reward flag and pending callback of the current IronSource attempt; startWatch resets them
     * and the listener reads them.
     */
    private boolean ironSourceRewardEarned = false;
    private ThemesCollectionActivity.RewardAdCallback mISCallback;

    @Override
    protected void cancelRewardCallback() {
        // With the callback detached, later IronSource show-failed and close events report nothing
        // and a reward is no longer counted.
        mISCallback = null;
    }

    public boolean isRewardVideoLoaded() {
        // True only while an AdMob ad is held and not yet rewarded or dismissed; IronSource
        // availability plays no part.
        return hasRewardVideoLoaded && mRewardedAd != null;
    }
}

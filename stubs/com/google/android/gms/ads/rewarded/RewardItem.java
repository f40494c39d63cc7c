// Stand-in for the AdMob SDK (an ad service, not rebuilt here).
package com.google.android.gms.ads.rewarded;

/** The reward of a watched ad. */
public class RewardItem {
}

// Stand-in for the IronSource SDK (an ad service, not rebuilt here).
package com.ironsource.mediationsdk.adunit.adapter.utility;

/** What is known of a shown ad. */
public class AdInfo {
}

// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.listeners;

/** Told of events on the recommendations a native unit shows. */
public interface TBLNativeListener {
}

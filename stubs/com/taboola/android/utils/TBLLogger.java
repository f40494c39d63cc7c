// Stand-in for the recommendation SDK around TBLHomePageUnit (not served by any registry here).
package com.taboola.android.utils;

import android.util.Log;

public class TBLLogger {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}

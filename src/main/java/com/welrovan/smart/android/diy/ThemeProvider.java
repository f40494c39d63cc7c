package com.welrovan.smart.android.diy;

import android.content.Context;
import android.content.Intent;

public class ThemeProvider {

	/**
	 * The string resource named by the tag holds the package of the app for that role. Returns its
	 * launch intent, or null when the tag is unknown or the app is not installed.
	 */
	public static Intent getIntentByTag(Context context, String tag) {
		int id = context.getResources().getIdentifier(tag, "string", context.getPackageName());
		if (id == 0) return null;
		return context.getPackageManager().getLaunchIntentForPackage(context.getString(id));
	}
}

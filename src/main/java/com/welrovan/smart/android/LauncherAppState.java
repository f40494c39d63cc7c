package com.welrovan.smart.android;

import android.content.Context;

/**
 * Holds the application context that LauncherApplication hands over in onCreate.
 */
public class LauncherAppState {
	private static LauncherAppState INSTANCE;
	private final Context mContext;

	private LauncherAppState(Context context) {
		mContext = context;
	}

	static void init(Context context) {
		INSTANCE = new LauncherAppState(context);
	}

	public static LauncherAppState getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return mContext;
	}
}

package com.welrovan.smart.android;

import android.app.Application;

public class LauncherApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LauncherAppState.init(getApplicationContext());
	}

	/**
	 * The app's ad configuration, read from the bool resources of the same name.
	 */
	public static boolean LAUNCHER_SHOW_ADS() {
		return LauncherAppState.getInstance().getContext().getResources().getBoolean(R.bool.launcher_show_ads);
	}

	public static boolean SHOW_ADMOB() {
		return LauncherAppState.getInstance().getContext().getResources().getBoolean(R.bool.show_admob);
	}
}

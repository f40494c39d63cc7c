package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings over the "_pref_app" preference file: the stored passcode and pattern.
 */
public class AppSettings extends AppSettingsBase {
	private static AppSettings _instance;

	private AppSettings(Context context) {
		super(context, "_pref_app");
	}

	public static void initInstance(Context context) {
		if (_instance == null) _instance = new AppSettings(context);
	}

	public static AppSettings get() {
		return _instance;
	}

	/**
	 * The digits of the passcode, "" when none is set.
	 */
	public String getRecoveryPasscode() {
		return getString("_pref_recovery_passcode", "", new SharedPreferences[0]);
	}

	/**
	 * The pattern as its cells' indices in order, "" when none is set.
	 */
	public String getRecoveryPattern() {
		return getString("_pref_recovery_pattern", "", new SharedPreferences[0]);
	}
}

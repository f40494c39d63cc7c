/*
 * Wraps one private SharedPreferences file, opened once in the constructor, with typed getters and
 * setters. The varargs argument lets a single call target another preferences object instead.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to a named preference file. Each call uses prefs[0] instead when one is given.
 */
public class AppSettingsBase {
	protected final Context _context;
	private final SharedPreferences mPrefs;

	public AppSettingsBase(Context context, String prefsName) {
		_context = context;
		mPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	private SharedPreferences prefs(SharedPreferences... prefs) {
		// An empty varargs array, such as the new SharedPreferences[0] that AppSettings passes,
		// falls back to mPrefs; elements past the first are ignored.
		return prefs.length > 0 ? prefs[0] : mPrefs;
	}

	public boolean getBool(String key, boolean def, SharedPreferences... prefs) {
		return prefs(prefs).getBoolean(key, def);
	}

	public void setBool(String key, boolean value, SharedPreferences... prefs) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// get right after sees the new value.
		prefs(prefs).edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int def, SharedPreferences... prefs) {
		return prefs(prefs).getInt(key, def);
	}

	public void setInt(String key, int value, SharedPreferences... prefs) {
		prefs(prefs).edit().putInt(key, value).apply();
	}

	public String getString(String key, String def, SharedPreferences... prefs) {
		return prefs(prefs).getString(key, def);
	}
}

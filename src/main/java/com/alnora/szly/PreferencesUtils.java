/*
 * Reads and writes single values in the app's private preferences file. Every call opens the same
 * named file, and each put writes to disk with commit before it returns.
 */
package com.alnora.szly;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "szly";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously, so a value is on disk when the call returns.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * Uses the application instance as the Context, so it needs MyApp.onCreate to have run.
	 */
	public static void putInt(String key, int value) {
		putInt(MyApp.getInstance(), key, value);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}
}

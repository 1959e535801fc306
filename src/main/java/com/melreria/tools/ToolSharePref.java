/*
 * Reads and writes strings and booleans in one private preferences file opened through the
 * application context. Writes use apply, so they are saved to disk asynchronously, while reads in
 * the same process see the new value immediately.
 */
package com.melreria.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.melreria.QJTApplication;

/**
 * SharedPreferences 工具
 */
public class ToolSharePref {

	private static final String PREF_NAME = "qjt_preferences";

	private static SharedPreferences getPreferences() {
		return QJTApplication.gainContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setPrefString(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	public static String getPrefString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static boolean getPrefBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}
}

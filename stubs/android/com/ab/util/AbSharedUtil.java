/*
 * Stand-in for AbSharedUtil of the AndBase library (com.ab.util), which cannot be had.
 * Written from the app's calls (getInt); the values live in the app's default SharedPreferences
 * file "<package>_preferences". putInt is its writer (e.g. for "screen_width").
 */
package com.ab.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AbSharedUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/** The int stored under key, 0 if none. */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}

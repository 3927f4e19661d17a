/*
 * Reads and writes string values in the private preferences file "config"; putValue uses commit,
 * which writes to disk before returning.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;

/**
 * The app's own key/value store.
 */
public class SharedPrefsUtil {
	private static final String NAME = "config";

	public static String getValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

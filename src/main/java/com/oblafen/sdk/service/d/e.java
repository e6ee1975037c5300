/*
 * Saved strings of the service (such as the cookie and the URL of a stopped download): a reads one
 * with its default, b writes one.
 */
package com.oblafen.sdk.service.d;

import android.content.Context;

public class e {
	private static final String PREFS = "oblafen_sdk";

	public static String a(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void b(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

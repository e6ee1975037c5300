/*
 * The service's log: a(tag, message).
 */
package com.oblafen.sdk.service.b;

import android.util.Log;

public class a {
	public static void a(String tag, String msg) {
		Log.d(tag, msg);
	}
}

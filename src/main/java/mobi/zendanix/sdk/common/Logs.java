/*
 * The SDK's log calls, handed on to android.util.Log under the caller's tag.
 */
package mobi.zendanix.sdk.common;

import android.util.Log;

public class Logs {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

/*
 * Turns dip sizes into pixels for the screen's density.
 */
package mobi.zendanix.sdk.utils;

import android.content.Context;

public class MetricUtil {

	public static int getDip(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

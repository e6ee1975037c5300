/*
 * Collects the intent action strings as shared constants, so that whoever sends a broadcast and
 * whoever receives it match on the same value: five numbered timing alarms, one repeating alarm,
 * and a download start and download finish.
 */
package mobi.zendanix.sdk.common;

public class BroadcastType {
	public static final String ACTION_ALARM_TIMING_1 = "android.alarm.timing.action.1";
	public static final String ACTION_ALARM_TIMING_2 = "android.alarm.timing.action.2";
	public static final String ACTION_ALARM_TIMING_3 = "android.alarm.timing.action.3";
	public static final String ACTION_ALARM_TIMING_4 = "android.alarm.timing.action.4";
	public static final String ACTION_ALARM_TIMING_5 = "android.alarm.timing.action.5";
	public static final String ACTION_ALARM_REPEAT = "android.alarm.repeat.action";
	public static final String ACTION_DOWNLOAD = "mobi.zendanix.sdk.download";

	public static final String ACTION_DOWNLOAD_FINISH = "mobi.zendanix.sdk.download.finish";
}

/*
 * Schedules repeating broadcast alarms that carry an autoPopup flag for whatever receiver handles
 * their action. One form repeats every given number of seconds, starting one period from now. The
 * other starts at a clock time today and repeats every given number of minutes. getInstance keeps
 * one object and replaces the static context on each call.
 */
package mobi.zendanix.sdk.poster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mobi.zendanix.sdk.common.BroadcastType;
import mobi.zendanix.sdk.common.Logs;

/**
 * <p>
 * Description:[notification机制]
 * </p>
 */
public class NewNotificationPoster {

	private static NewNotificationPoster instance = null;

	private static Context context;
	/**
	 * Appended to the timed alarm's action, so each timed call builds a distinct PendingIntent
	 * instead of replacing the previous alarm.
	 */
	private static int curIndex = 1;
	private SimpleDateFormat dateFormat;

	public static NewNotificationPoster getInstance(Context context) {
		NewNotificationPoster.context = context;
		if (instance == null) {
			instance = new NewNotificationPoster();
		}
		return instance;
	}

	private NewNotificationPoster() {

	}

	/**
	 * 从某刻开始，每间隔timescale 秒弹出一次通知
	 * 
	 * @param timescale
	 *            单位 秒
	 * @param autoPopup
	 *            true:自动弹出安装页面；false:通知栏产生通知
	 */
	public void show(int timescale, boolean autoPopup) {
		// First, set the Action to be that which is fired when the alarm goes
		// off.
		Intent intent = new Intent(BroadcastType.ACTION_ALARM_REPEAT);
		// Every call of this form uses the same action. With FLAG_CANCEL_CURRENT, a new call
		// therefore replaces the earlier repeating alarm rather than adding a second one.
		intent.putExtra("autoPopup", autoPopup);
		// Set up a PendingIntent to fire off the above Intent when triggered.

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Now we need to get hold of the system AlarmManager used to schedule
		// alarms:
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		/* timescale 单位 秒 */
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + timescale * 1000, timescale * 1000,
				pendingIntent);
	}

	/**
	 * 从定时时间开始，每间隔cycle 分钟弹出一次通知
	 * 
	 * @param hour_minute
	 *            指定的开始时间, 格式为：hh24:mi
	 * @param cycle
	 *            弹出通知的时间间隔,单位 分钟
	 * @param autoPopup
	 *            true:自动弹出安装页面；false:通知栏产生通知
	 */
	public void show(String hour_minute, int cycle, boolean autoPopup) {
		Calendar c = Calendar.getInstance();
		// Expects "HH:mm". Input without a colon, or with non-numeric parts, throws before any
		// alarm is set.
		String[] parameterTime = hour_minute.split(":");
		int hour = Integer.parseInt(parameterTime[0]);
		int minute = Integer.parseInt(parameterTime[1]);
		int second = 0;
		
		dateFormat = new SimpleDateFormat("HH:mm:ss");
		String systemTime = dateFormat.format(new Date());
		String[] times = systemTime.split(":");
		// Both times become HHmm digit strings and are compared as integers. For example, a
		// current time of 09:15 gives 915 and a start of 08:30 gives 830.
		String sysTime = times[0] + times[1];
		String userTime = parameterTime[0] + parameterTime[1];
		
		Logs.d("NewNotificationPoster","sysTime-->"+sysTime+" userTime-->"+userTime);
		// The first trigger is set to today at the given hour and minute, with second 0.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE),
				hour, minute, second);

		// First, set the Action to be that which is fired when the alarm goes
		// off.
		String action = "android.alarm.timing.action." + curIndex;
		Intent intent = new Intent(action);
		intent.putExtra("autoPopup", autoPopup);
		// Set up a PendingIntent to fire off the above Intent when triggered.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Now we need to get hold of the system AlarmManager used to schedule
		// alarms:
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		/* 当时间错误时，使用当前时间 */
		long timeMillis;
		// Only a negative hour or minute falls back to the current time, since second is always 0
		// here.
		if (hour >= 0 && minute >= 0 && second >= 0) {
			timeMillis = c.getTimeInMillis();
		} else {
			timeMillis = System.currentTimeMillis();
		}
		
		if (Integer.parseInt(userTime) <= Integer.parseInt(sysTime)) {/*如果用户指定时间小于等于系统时间,则首次触发顺延到下一个周期。*/
			// Continuing the example, 830 <= 915, so with a cycle of 60 the first alarm moves
			// 3,600,000 ms later, to 09:30 today; a start of 07:30 moves two cycles, to the same slot.
			do {
				timeMillis += cycle * 60 * 1000;
			} while (cycle > 0 && timeMillis <= System.currentTimeMillis());
		}
		
		
		// And then finally set the alarm for whenever we want to trigger it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis,
				cycle * 60 * 1000, pendingIntent);

		// Advanced after scheduling so the next timed call uses a new action.
		curIndex++;
	}
}

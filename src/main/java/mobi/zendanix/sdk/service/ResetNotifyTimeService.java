/*
 * Android service that, each time it is started, schedules a repeating wake-up alarm whose
 * broadcast action ends in an index cycling from 1 to 5, first firing now and then every 60
 * seconds. A Handler also re-posts itself every second to log that the service is running, until
 * onDestroy clears its messages. onBind returns null, so clients start it rather than bind to it.
 */
package mobi.zendanix.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Calendar;

/**
 * 定时通知服务.<br/>
 * 启动时设置重复闹铃广播，用于触发通知.
 */
public class ResetNotifyTimeService extends Service {
	//闹铃广播action的序号，在1到5之间循环
	private static int curIndex = 1;

	/**
	 * dispatchMessage queues message 0 again after each one it handles, which makes a one-second
	 * loop that lasts until those messages are removed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			System.out.println("ResetNotifyTimeService-->Service is running");
			this.sendEmptyMessageDelayed(0, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("ResetNotifyTimeService-->onCreate......");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("ResetNotifyTimeService-->onStart......");
		// Hour -1 makes the first trigger the current time, with a 60-second interval. Removing
		// pending messages before sending one keeps repeated starts from running several logging
		// loops at once.
		resetNotifyTime(-1, 0, 0, 60);
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
		System.out.println("ResetNotifyTimeService-->onDestroy......");
	}

	/**
	 * 设置通知的重复闹铃.<br/>
	 * <p>时分秒中有负数时从当前时间开始.</p>
	 * @param hour 设置通知栏信息显示的小时信息
	 * @param minute 设置通知栏信息显示的分钟信息
	 * @param second 设置通知栏信息显示的秒数信息
	 * @param timescale 设置通知栏信息显示的时间间隔（秒）
	 */
	public void resetNotifyTime(int hour, int minute, int second, int timescale) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				hour,
				minute, 
				second);

		Intent intent = new Intent("android.alarm.timing.action."
				+ curIndex);
		// The action string differs for each index, so up to five alarms can exist at once.
		// Reusing an index replaces its earlier alarm, because FLAG_CANCEL_CURRENT cancels the
		// matching PendingIntent; for example, the sixth call reuses suffix 1.
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// 获得AlarmManager对象
		AlarmManager am = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);

		long time = 0;

		// All three time fields must be non-negative to use today's time of day; otherwise the
		// alarm starts now. A time already past today makes AlarmManager fire at once. timescale *
		// 1000 is int arithmetic, so timescale must stay at or below 2147483 seconds.
		if (hour >= 0 && minute >= 0 && second >= 0) {
			time = calendar.getTimeInMillis();
		} else {
			// 当前时间
			time = System
					.currentTimeMillis();
		}
		// 重复闹铃
		am.setRepeating(AlarmManager.RTC_WAKEUP, time, timescale * 1000,
				sender);

		// curIndex is static, so every instance of this service in the process shares the rotation
		// 1, 2, 3, 4, 5, 1.
		curIndex++;
		if (curIndex > 5) {
			curIndex = 1;
		}
	}
}

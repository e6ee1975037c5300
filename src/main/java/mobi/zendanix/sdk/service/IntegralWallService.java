/*
 * Adds the "point" extra of each start to the total stored under the "Point" preference, reports
 * the increment to IntegralWallPoster, and stops itself.
 */
package mobi.zendanix.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import mobi.zendanix.sdk.poster.IntegralWallPoster;

/**
 * 积分积累统计
 *
 */
public class IntegralWallService extends Service {

	private SharedPreferences preferences;
	/**
	 * Once any message reaches this handler, it posts message 0 again after 1000 ms and so keeps
	 * logging once a second; nothing here removes those messages.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			System.out
					.println("IntegralWallService-->Service is running");
			sendEmptyMessageDelayed(0, 1000);
		}

	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out
				.println("IntegralWallService-->onCreate......");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		System.out
				.println("IntegralWallService-->onStart......");
		// Preferences are fetched on every start because onCreate does not set them.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		int point = intent.getExtras().getInt("point");// 积分
		int orignal = preferences.getInt("Point", 0);// 原有积分
		// For example, a stored 120 and an extra of 30 give 150, which is saved back with commit
		// before the poster is told.
		int totalPoint = orignal + point;
		System.out.println("新增积分：" + point);
		System.out.println("现总积分：" + totalPoint);

		preferences.edit().putInt("Point", totalPoint).commit();
		
		IntegralWallPoster.getUpdatePoint(point);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out
				.println("IntegralWallService-->onDestroy......");
	}

}

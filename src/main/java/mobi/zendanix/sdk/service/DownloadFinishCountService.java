/*
 * Records a download-finished statistics event for the app type passed in the "type" extra, then
 * stops itself. When the "alreadyExits" preference is true, the type is instead appended to the
 * colon-separated "AppType" preference for later counting. Otherwise types 0 to 4 each map to one
 * MobclickAgent event, which is flushed at once.
 */
package mobi.zendanix.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

import mobi.zendanix.sdk.common.Logs;

/**
 * 应用下载完成的统计服务
 * 
 */
public class DownloadFinishCountService extends Service {

	private SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("DownloadFinishCountService-->onDestroy......");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		int type = intent.getExtras().getInt("type");// 应用的类型号
		sendBroadcast(intent);
		System.out.println("DownloadFinishCountService-->onStart......" + type);
		boolean alreadyExits = preferences.getBoolean("alreadyExits", false);
		if (alreadyExits) {// 暂存未统计的应用类型
			String apptype = preferences.getString("AppType", "");
			// Builds the pending list: "" plus type 2 gives "2", then a later type 4 gives "2:4".
			if (apptype.equals("")) {
				apptype += type;
			} else {
				apptype += ":" + type;
			}
			preferences.edit().putString("AppType", apptype).commit();
			Logs.d("友盟统计", "未统计的应用-->" + apptype);
		} else {

			MobclickAgent.setDebugMode(true);
			// Types outside 0 to 4 log no event but still reach flush and onKillProcess.
			switch (type) {
			case 0:
				Logs.d("友盟统计", "Recommend下载结束");
				MobclickAgent.onEvent(this, UMengEvent.AR_LIST_DOWN_END);
				break;

			case 1:
				Logs.d("友盟统计", "Banner下载结束");
				MobclickAgent.onEvent(this, UMengEvent.AR_BAR_DOWN_END);
				break;

			case 2:
				Logs.d("友盟统计", "Exit下载结束");
				MobclickAgent.onEvent(this, UMengEvent.AR_EXITWIN_DOWN_END);
				break;

			case 3:
				Logs.d("友盟统计", "Popup下载结束");
				MobclickAgent.onEvent(this, UMengEvent.AR_SHOWWIN_DOWN_END);
				break;

			case 4:
				Logs.d("友盟统计", "Notification下载结束");
				MobclickAgent.onEvent(this, UMengEvent.AR_NORIFICATION_DOWN_END);
				break;

			}
			MobclickAgent.flush(this);
			MobclickAgent.onKillProcess(this);
		}
		// Each start handles one type, so the service stops right after; a new start recreates it
		// and reloads the preferences in onCreate.
		stopSelf();
	}

}

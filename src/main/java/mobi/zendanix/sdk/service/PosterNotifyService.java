/*
 * Posts one app-promotion notification per start request, cycling through a list of RApp records
 * read once in onCreate from the object stored under "data". Each notification carries a
 * PendingIntent that starts NotifyDownloadManagerService with the app's id, name, URL, type and
 * point as extras, so tapping it begins the download. The static curIndex outlives service
 * instances, so successive starts walk the list round-robin.
 */
package mobi.zendanix.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.ReadWriteObjectUtil;

public class PosterNotifyService extends Service {
	/**
	 * Shared by all instances and wrapped to 0 after the last entry, or when a shorter list is read;
	 * with three apps, starts show entries 0, 1, 2, 0 and so on.
	 */
	private static int curIndex = 0;

	private NotificationManager notificationManager;
	private List<RApp> notificationAppList = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		System.out.println("PosterNotifyService-->onCreate......");

		// When this is null or empty, onStart posts nothing.
		notificationAppList = (List<RApp>) ReadWriteObjectUtil.readObject("data");

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		System.out.println("PosterNotifyService-->onDestroy......");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		System.out.println("PosterNotifyService-->onStart......");

		if (notificationAppList != null && notificationAppList.size() > 0) {
			RApp sApp = null;

			if (curIndex >= notificationAppList.size()) {
				curIndex = 0;
			}
			sApp = notificationAppList.get(curIndex);

			System.out.println("Object::id-->" + sApp.getId());
			System.out.println("Object::name-->" + sApp.getName());
			System.out.println("Object::fileUrl-->" + sApp.getFileUrl());
			System.out.println("Object::type-->" + sApp.getAppType());
			System.out.println("Object::point-->" + sApp.getPoint());

			int icon = android.R.drawable.ic_dialog_email;
			CharSequence tickerText = sApp.getName(); // ticker-text
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			CharSequence contentTitle = sApp.getName();
			CharSequence contentText = sApp.getDesc();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			//点击通知时启动下载服务
			Intent intentApp = new Intent(Intent.ACTION_MAIN);
			intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
			intentApp.setClass(this,NotifyDownloadManagerService.class);
			intentApp.putExtra("id",sApp.getId());
			intentApp.putExtra("name",sApp.getName());
		    intentApp.putExtra("fileUrl",sApp.getFileUrl());
			intentApp.putExtra("type",sApp.getAppType());
			intentApp.putExtra("point",sApp.getPoint());
			//在下载是否自动打开文件
			intentApp.putExtra("autoOpen",true);
			// Every notification builds an equal intent (same action, category and component), so the
			// app id as request code gives each app its own PendingIntent; FLAG_UPDATE_CURRENT
			// refreshes the extras when the same app is posted again.
			PendingIntent contentIntent = PendingIntent.getService(this,sApp.getId(),intentApp,PendingIntent.FLAG_UPDATE_CURRENT);	

			notification.setLatestEventInfo(this,contentTitle, contentText, contentIntent);

			System.out.println("PosterNotifyService:NotificationManager-->"+ notificationManager);
			
			if(notificationManager!=null) {
				// The app id doubles as the notification id, so posting the same app again
				// replaces its earlier notification instead of adding another.
				notificationManager.notify(sApp.getId(),notification);
			}
			
			MobclickAgent.onEvent(this, UMengEvent.NOTIFICATION_COUNT);
			
			//To avoid the array index-out-of-bounds
            curIndex++;

            // Checked right after the increment, so the start after the last entry goes back to
            // the first.
            if(curIndex == notificationAppList.size()){
			    curIndex = 0;
			}
		}
	}
	
	private Handler handler = new Handler()	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			
			System.out.println("PosterNotifyService-->Service is running");
			
			// Each dispatched message queues another empty message a second later, so once one
			// message arrives the handler logs once per second indefinitely.
			sendEmptyMessageDelayed(0,1000);
		}
	};
}

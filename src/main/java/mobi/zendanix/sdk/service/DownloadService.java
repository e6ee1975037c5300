/*
 * Downloads one app file per request through BehaviorManager and AsyncTaskManager and mirrors its
 * progress in a status bar notification keyed by the app id. startSevice packs the request into an
 * intent and onStart unpacks it. startDownload then queues a Behavior whose callbacks set
 * RApp.mDownloading and call notifyAppNotification with 0 to 100 for progress, 101 for done or -1
 * for failure. mAppsDownloadMap stops a request with the same id from starting twice while it is
 * in flight. On success the service also broadcasts ACTION_DOWNLOAD_FINISH with the app's points
 * and type.
 */
package mobi.zendanix.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import mobi.zendanix.sdk.common.BroadcastType;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.AsyncTaskManager;
import mobi.zendanix.sdk.utils.BehaviorManager;
import mobi.zendanix.sdk.utils.Utils;

public class DownloadService extends Service {
	private NotificationManager mNotificationManager;
	/**
	 * Only the keys matter and the values stay null. An id is added when its download starts and
	 * removed on finish or failure, so a finished or failed id can be downloaded again.
	 */
	HashMap<Integer, RemoteViews> mAppsDownloadMap = new HashMap<Integer, RemoteViews>();
	/**
	 * Static and shared by all downloads; onFinished writes the request's autoOpen flag here just
	 * before notifyAppNotification(ra, 101) reads it.
	 */
	private static boolean autoOpenDownloadFile = true;

	@Override
	public void onCreate() {
		System.out.println("Service is onCreating.....");
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("mNotificationManager:" + mNotificationManager);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle mBundle = intent.getExtras();
			if (mBundle != null) {
				String mFileUrl = mBundle.getString("mFileUrl");
				int mNid = mBundle.getInt("mNid");
				String mTitle = mBundle.getString("mTitle");
				// Missing "type", "point" or "mNid" extras read as 0.
				int type = mBundle.getInt("type");// 应用的类型号
				int point = mBundle.getInt("point");// 应用的积分
				startDownload(mNid, mTitle, mFileUrl, type, point, mBundle.getBoolean("autoOpen"));
			}
		}
	}

	@Override
	public void onDestroy() {
		Logs.e("kke", "Service终于结束了");
		super.onDestroy();
		// Removes all notifications posted through this manager, including completed and failed
		// download notices still on screen.
		mNotificationManager.cancelAll();
	}

	private void startDownload(int mNid, String mTitle, String mFileUrl,
			final int type, final int point, final boolean autoOpen) {
		if (mAppsDownloadMap.containsKey(mNid)) {
			Logs.e("kke", "已经在下载了，就不下了");
		} else {
			// The key is reserved before the task runs, so a second request with the same id that
			// arrives during the download is ignored.
			mAppsDownloadMap.put(mNid, null);
			RApp ra = new RApp();
			ra.setName(mTitle);
			ra.setFileUrl(mFileUrl);
			ra.setId(mNid);
			ra.setPoint(point);

			// data[0] holds the URL and data[1] the RApp; every callback reads the RApp back from
			// data[1].
			BehaviorManager.Behavior b = BehaviorManager.getInstance().new Behavior();
			b.seq = BehaviorManager.getInstance().getSequence();
			b.type = AsyncTaskManager.TYPE_DOWNLOAD_RECOMMEND_APP;
			b.data = new Object[2];
			b.data[0] = ra.getFileUrl();
			b.data[1] = ra;
			b.setCallBack(new BehaviorManager.BehaviorCallBack() {
				@Override
				public void onStart(BehaviorManager.Behavior b) {
					RApp ra = (RApp) b.data[1];
					if (ra != null) {
						ra.mDownloading = 0;
						Logs.e("kke", ra.getName() + "已开始下载");
						showAppNotification(ra);
					}
				}

				@Override
				public void onFinished(BehaviorManager.Behavior b) {
					RApp ra = (RApp) b.data[1];
					if (ra != null) {
						// 101 is the finished marker that notifyAppNotification tells apart from
						// percentages 0 to 100.
						ra.mDownloading = 101;
						Logs.e("kke", ra.getName() + "已下载");
						Logs.e("kke", ra.getName() + "下载进度 =" + 101);
						autoOpenDownloadFile = autoOpen;
						notifyAppNotification(ra, 101);
						
						// 发送下载完成的广播
						Intent intent = new Intent();
						intent.setAction(BroadcastType.ACTION_DOWNLOAD_FINISH);
						intent.putExtra("point", ra.getPoint());
						intent.putExtra("type", type);
						sendBroadcast(intent);

					}
				}

				@Override
				public void onFailed(BehaviorManager.Behavior b, int errNo) {
					RApp ra = (RApp) b.data[1];
					if (ra != null) {
						// -1 sends notifyAppNotification into its failure branch, which also frees
						// the id in mAppsDownloadMap.
						ra.mDownloading = -1;
						Logs.e("kke", ra.getName() + "下载失败");
						Logs.e("kke", ra.getName() + "下载进度 =" + -1);
						notifyAppNotification(ra, -1);
					}
				}

				@Override
				public void onInfo(BehaviorManager.Behavior b, int info) {
					RApp ra = (RApp) b.data[1];
					if (ra != null) {
						// info is passed straight through: values 0 to 100 show as a percentage,
						// 101 as finished, and anything else as a failure.
						ra.mDownloading = info;
						Logs.e("kke", ra.getName() + "下载进度 =" + info);
						notifyAppNotification(ra, info);
					}
				}
			});
			BehaviorManager.getInstance().appendBehavior(b);
			AsyncTaskManager.getInstance().execute(b);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 下载结束的友盟统计
	 * 
	 * @param type
	 *            下载的类型号
	 */
	private void downloadFinishCount(int type) {
		MobclickAgent.setDebugMode(true);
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
	}

	public void showAppNotification(RApp ra) {
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = ra.getName();
		long when = System.currentTimeMillis();
		// Posting under ra.getId() means later progress notices replace this one instead of
		// stacking, and FLAG_NO_CLEAR keeps it from being swiped away mid-download.
		Notification notification = new Notification(icon, tickerText, when);
		String title = ra.getName() + "   " + 0 + "%";
		String content = "获取链接，正在开始下载...";
		notification.flags |= Notification.FLAG_NO_CLEAR;
		Intent emptyIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				emptyIntent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(this, title, content, contentIntent);
		mNotificationManager.notify(ra.getId(), notification);
	}

	/**
	 * Picks a notice by i. A value of 0 to 100 updates the progress title, e.g. i = 40 shows "name
	 * 40%". 101 either opens the installer at once or posts a tap-to-install notice, depending on
	 * autoOpenDownloadFile. Any other value posts a failure notice that points to the settings
	 * screen.
	 */
	public void notifyAppNotification(RApp ra, int i) {
		if (i >= 0 && i <= 100) {
			int icon = android.R.drawable.stat_sys_download;
			CharSequence tickerText = ra.getName();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			String title = ra.getName() + "   " + i + "%";
			String content = "正在下载中,请稍候...";
			notification.flags |= Notification.FLAG_NO_CLEAR;
			Intent emptyIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					emptyIntent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(this, title, content, contentIntent);
			mNotificationManager.notify(ra.getId(), notification);
		} else if (i == 101) {
			// Either way, dismissAppNotification first removes the progress notice and the map
			// entry.
			if(autoOpenDownloadFile){
			dismissAppNotification(ra);
			Intent install = new Intent();
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setAction(Intent.ACTION_VIEW);
			// The installer gets the local file path from Utils.getRecommendAppLocalPath with the
			// APK MIME type; NEW_TASK is needed because a Service has no activity task.
			install.setDataAndType(Uri.parse("file://"
					+ Utils.getRecommendAppLocalPath(ra)),
					"application/vnd.android.package-archive");
			startActivity(install);
			
			
			
			}else{
			dismissAppNotification(ra);

			int icon = android.R.drawable.ic_dialog_info;
			CharSequence tickerText = ra.getName();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			String title = ra.getName() + "   " + 100 + "%";
			String content = "已下载完成，请点击安装！";
			// AUTO_CANCEL lets the notice disappear once it is tapped to install.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://"
					+ Utils.getRecommendAppLocalPath(ra)),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(this, title, content, contentIntent);
			mNotificationManager.notify(ra.getId(), notification);
			
			
			}
		} else {
			mAppsDownloadMap.remove(ra.getId());
			int icon = android.R.drawable.stat_sys_download_done;
			CharSequence tickerText = ra.getName();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			String title = ra.getName();
			String content = "下载失败,请检查网络连接！";
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent setNetWorkIntent = null;
			// API levels above 10 open the general settings screen, older ones the wireless
			// settings.
			if (Build.VERSION.SDK_INT > 10) {
				setNetWorkIntent = new Intent(
						android.provider.Settings.ACTION_SETTINGS);
			} else {
				setNetWorkIntent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					setNetWorkIntent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(this, title, content, contentIntent);
			mNotificationManager.notify(ra.getId(), notification);
		}
	}

	public void dismissAppNotification(RApp ra) {
		mAppsDownloadMap.remove(ra.getId());
		if (mNotificationManager != null)
			mNotificationManager.cancel(ra.getId());
	}
	
	/**
	 * Entry point used by DownloadUtils.down; the extra keys must match those read in onStart.
	 */
	public static void startSevice(Context context,int mNid, String mTitle,
			String mFileUrl, int type, int point,
			boolean autoOpenDownloadFile){
		
		Intent i = new Intent(context, DownloadService.class);
		i.putExtra("mFileUrl", mFileUrl);
		i.putExtra("mNid", mNid);
		i.putExtra("mTitle", mTitle);
		i.putExtra("type", type);
		i.putExtra("point", point);
		i.putExtra("autoOpen", autoOpenDownloadFile);
		context.startService(i);
	}
}

/*
 * Posts recommended apps as status-bar notifications, one app per notification, cycling through a
 * list that init loads from RAppService. Callers get the shared instance from getInstance, which
 * also replaces the static context, and then call show. show stores the download settings in
 * static fields and, when Constant.NOTIIFICATION_OPEN is non-zero, loads the list and schedules a
 * message on one of three handlers. Each dispatch calls chooseWayForDownload, which builds a
 * notification for the app at curIndex and then advances the index. The direct and loop handlers
 * re-post themselves every timescale seconds, while the once handler fires a single time.
 */
package mobi.zendanix.sdk.poster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.NotifyDownloadManagerService;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.service.UMengEvent;

public class NotificationPoster {
	/** DOC 上下文Context对象 */
	private static Context context;
	/** DOC 通知类型应用列表 */
	private static List<RApp> notificationAppList;
	/**
	 * Set by init; chooseWayForDownload uses it, and the handlers are only sent messages after
	 * init has run.
	 */
	private NotificationManager notificationManager;
	/** DOC 通知推荐间隔时间 */
	private int timescale = Constant.NOTIIFICATION_CYCLE;
	/** DOC 通知内容索引 */
	private static int curIndex = 0;

	/**
	 * MSG_SHOW_AD is the code the once and loop handlers are sent; the direct handler posts
	 * MSG_SHOW_AD_Direct to itself.
	 */
	private static final int MSG_SHOW_AD = 0;
	private static final int MSG_SHOW_AD_Direct = 1;

	private Intent intent;
	/**
	 * Latches the looping path of the four-argument show, so the loop handler is started only on
	 * the first such call.
	 */
	private static boolean hasInit = false;
	private static NotificationPoster instance = null;
	/**
	 * Read at dispatch time: 0 posts a notification that starts NotifyDownloadManagerService, 1
	 * posts one that opens the file URL, and any other value posts nothing but still advances
	 * curIndex.
	 */
	public static int downloadType = 0;
	public static boolean autoOpenDownloadFile = false;

	public static boolean downloadDirectly = false;

	/**
	 * DOC 只显示一次的Handler对象
	 */
	private Handler onceHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Reads the static downloadType when the message arrives, not when it was scheduled,
			// so a later show call changes what a pending message does.
			chooseWayForDownload(downloadType);
		}
	};

	/**
	 * 立即触发通知栏提醒，并按间隔时间循环
	 */
	private Handler directHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Posts itself again after timescale seconds, so the cycle never stops once started;
			// every show call with downloadDirectly true starts the one cycle over.
			chooseWayForDownload(downloadType);
			// 主动发送新消息
			this.sendEmptyMessageDelayed(MSG_SHOW_AD_Direct, timescale * 1000);
		}
	};

	/**
	 * DOC 循环显示的Handler对象
	 */
	private Handler loopHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Only MSG_SHOW_AD is handled, and each dispatch re-posts that code after timescale
			// seconds, which keeps the loop going.
			switch (msg.what) {
			case MSG_SHOW_AD:
				chooseWayForDownload(downloadType);
				// 主动发送新消息
				this.sendEmptyMessageDelayed(MSG_SHOW_AD, timescale * 1000);
				break;
			}
		}
	};

	private NotificationPoster() {
		super();
	}

	/**
	 * DOC 对于NotificationPoster对象的获取
	 * 
	 * @param context
	 *            上下文对象
	 */
	public static NotificationPoster getInstance(Context context) {
		// The context is replaced on every call, even when the instance already exists, so the
		// most recent caller's context is used for later loading and posting.
		NotificationPoster.context = context;
		if (instance == null) {
			instance = new NotificationPoster();
		}
		return instance;
	}

	/**
	 * DOC 推荐显示的实现方法
	 */
	@SuppressWarnings("deprecation")
	private void chooseWayForDownload(int downloadType) {
		// Uses the list from the latest init and the shared curIndex; notify always uses id 1, so
		// each new notification replaces the previous one. An empty list posts nothing, and an
		// index that a former, longer list left past the end starts over.
		if (notificationAppList.size() == 0) {
			return;
		}
		if (curIndex >= notificationAppList.size()) {
			curIndex = 0;
		}
		RApp app = notificationAppList.get(curIndex);
		Notification notification = new Notification(
				android.R.drawable.ic_dialog_email, app.getName(),
				System.currentTimeMillis());
		String title = app.getName();
		String content = app.getDesc();
		// FLAG_AUTO_CANCEL makes the notification disappear when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Logs.d("消息通知", "间接下载时间:" + timescale);
		if (downloadType == Constant.DOWNLOAD_BY_BROSWER) { // 跳转浏览器下载
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app
					.getFileUrl()));
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(context, title, content,
					contentIntent);
			notificationManager.notify(1, notification);
		} else if (downloadType == Constant.DOWNLOAD_BY_APP) { // 直接下载
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(context, NotifyDownloadManagerService.class);
			intent.putExtra("id", app.getId());
			intent.putExtra("name", app.getName());
			intent.putExtra("fileUrl", app.getFileUrl());
			intent.putExtra("type", app.getAppType());
			intent.putExtra("point", app.getPoint());
			intent.putExtra("autoOpen", autoOpenDownloadFile);
			// With request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites the
			// extras of the earlier pending intent, so only the latest app's data is delivered;
			// the browser branch uses FLAG_ONE_SHOT instead, so its intent can be sent only once.
			PendingIntent contentIntent = PendingIntent.getService(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, content,
					contentIntent);
			notificationManager.notify(1, notification);
			// 友盟统计
			MobclickAgent.onEvent(context, UMengEvent.NOTIFICATION_COUNT);
		}

		// Wraps the index; with three apps it goes 0, 1, 2, then back to 0.
		curIndex++;
		if (curIndex == notificationAppList.size()) {
			curIndex = 0;
		}
	}

	/**
	 * DOC 展示通下载的接口对象
	 * 
	 * @param delay
	 *            触发显示广告的延迟时间（秒）
	 * @param downloadType
	 *            下载类型:1为浏览器下载或0为直接下载
	 */
	public void show(int delay, int downloadType,
			boolean autoOpenDownloadFile) {
		// Stores the settings even when notifications are off, and has no hasInit check, so every
		// call schedules another one-time message.
		NotificationPoster.downloadType = downloadType;
		NotificationPoster.autoOpenDownloadFile = autoOpenDownloadFile;
		Logs.d("广告开闭状态", "NotificationPoster:" + Constant.NOTIIFICATION_OPEN);
		// 判断是否开启了下载功能
		if (Constant.NOTIIFICATION_OPEN != 0) {
			init();
			onceHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, delay * 1000);
		}
	}

	/**
	 * DOC 展示通下载的接口对象
	 * 
	 * @param delay
	 *            触发显示广告的延迟时间（秒）
	 * @param downloadType
	 *            下载类型:1为浏览器下载或0为直接下载
	 */
	public void show(int delay, int downloadType,
			boolean downloadDirectly, boolean autoOpenDownloadFile) {

		Logs.d("广告开闭状态", "NotificationPoster:" + Constant.NOTIIFICATION_OPEN);
		// 判断是否开启了下载功能
		if (Constant.NOTIIFICATION_OPEN != 0) {

			NotificationPoster.downloadType = downloadType;

			NotificationPoster.downloadDirectly = downloadDirectly;

			NotificationPoster.autoOpenDownloadFile = autoOpenDownloadFile;

			// A direct request reloads the list and posts at once, then loops. Otherwise only the
			// first call reloads the list and starts the delayed loop, and later calls just update
			// the static settings.
			if (NotificationPoster.downloadDirectly) {
				init();
				directHandler.removeMessages(MSG_SHOW_AD_Direct);
				directHandler.sendEmptyMessage(MSG_SHOW_AD_Direct);
			} else {
				if (!hasInit) {
					init();
					loopHandler
							.sendEmptyMessageDelayed(MSG_SHOW_AD, delay
									* 1000);
				}
				hasInit = true;
			}
		}
	}

	/**
	 * DOC 对于NotificationPoster对象基本数据的初始化
	 */
	private void init() {
		// Replaces the static list reference, which any pending handler message reads when it is
		// dispatched.
		notificationAppList = RAppService.getNotificationApps(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * DOC 上下文Context对象的获取
	 * 
	 * @return 上下文对象
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * DOC 通知应用列表的获取
	 * 
	 * @return 对象列表
	 */
	public static List<RApp> getNotificationAppList() {
		return notificationAppList;
	}

}

/*
 * Static facade that shows several kinds of ads (banner, sliding banner, popup, notification, exit
 * and a recommendation list) once local ad data is ready, and defers calls made before that point.
 * init(Context) stores the context and default preferences, registers a receiver for
 * Constant.BROADCAST, starts RAppService and schedules a download-statistics report three seconds
 * later. Each deferrable show method checks the "hasInitData" preference; if it is unset, the
 * method records a "Method_..." flag plus its arguments in SharedPreferences instead of showing
 * anything. When the broadcast arrives, the receiver caches the notification app list, sets
 * hasInitData and calls refreshPoster, which replays each recorded call once. All state is static
 * and perferences is only assigned in init(Context), so that method must run before any show, exit
 * or entry method.
 */
package mobi.zendanix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.interfaces.OnFinishPackageNameListener;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.BannerPoster;
import mobi.zendanix.sdk.poster.ExitPoster;
import mobi.zendanix.sdk.poster.NewBannerPoster;
import mobi.zendanix.sdk.poster.NewNotificationPoster;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.poster.PopupPoster;
import mobi.zendanix.sdk.poster.RecommandPoster;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.service.UMengEvent;
import mobi.zendanix.sdk.utils.HttpUtils;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.ReadWriteObjectUtil;
import mobi.zendanix.sdk.utils.Utils;

public class ZendaNixSDK {
	/**
	 * Last context given to init or enterBannerPosterEntry, shared by every static method;
	 * showRecommandPoster and runInBackgrounder cast it to Activity, so it must be an Activity
	 * when those run.
	 */
	private static Context context;
	/**
	 * Spinner created anew on each showRecommandPoster call.
	 */
	private static ProgressBar circleProgressBar;
	/**
	 * Full-screen overlay added on top of the Activity content by showRecommandPoster; it is
	 * public and static so other code can reach the current instance.
	 */
	public static RelativeLayout parentView;
	/**
	 * Wrapper that centres the spinner inside parentView.
	 */
	private static RelativeLayout progressBarView;
	/**
	 * Default preferences of the application; they hold the hasInitData flag, the deferred-call
	 * flags and arguments, and the "AppType" statistics string.
	 */
	private static SharedPreferences perferences;
	/**
	 * Makes the no-argument init run its start-up at most once; init(Context) neither reads nor
	 * sets it.
	 */
	private static boolean hasLoading = false;
	/**
	 * Receiver registered on the application context; it is the only place that sets hasInitData
	 * to true and triggers the replay of deferred show calls.
	 */
	private static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action delivered to this receiver is ignored.
			if (intent.getAction().equals(Constant.BROADCAST)) {
				List<RApp> banner = RAppService.getBannerApps(context);
				List<RApp> exit = RAppService.getExitApps(context);
				List<RApp> notification = RAppService
						.getNotificationApps(context);
				List<RApp> popup = RAppService.getPopupApps(context);
				List<RApp> recommend = RAppService.getRecommendApps(context);
				// Diagnostic output of how many apps each ad type received.
				System.out.println("通栏广告：" + banner.size());
				System.out.println("退出广告：" + exit.size());
				System.out.println("通知广告：" + notification.size());
				System.out.println("弹窗广告：" + popup.size());
				System.out.println("推荐广告：" + recommend.size());
				// 获取应用通知广告列表前删除原来存在的数据
				ReadWriteObjectUtil.deleteFile("data");
				ReadWriteObjectUtil.writeObject("data",
						RAppService.getNotificationApps(context));
				//向SharePreferences写入本地广告数据已初始化完成的标志
				perferences.edit().putBoolean("hasInitData", true).commit();
				
				refreshPoster();
				System.out.println("接收到数据更新广播");
			}
		}
	};
	/**
	 * Message code used by the network-polling handler.
	 */
	private static final int HAS_NETWORK = 0;
	/**
	 * Polls connectivity once per second after the network dialog's confirm button is tapped; each
	 * message either runs the start-up init or queues the next check.
	 */
	private static Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (HttpUtils.isConnectNetwork(context)) {
				init();
				// If the button was tapped twice, two polling chains exist; the first one to find
				// a connection removes the other's pending message so init is not retried from
				// that chain.
				handler.removeMessages(HAS_NETWORK);// 移除队列中待处理的网络检测消息
			} else {
				//延迟1s次发送message
				sendEmptyMessageDelayed(HAS_NETWORK, 1000);
			}
		};
	};
	
	/**
	 * Fires once, three seconds after init(Context), to report stored download-finished events.
	 */
	private static Handler setUpHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			recount(context);
		};
	};

	/**
	 * Must be the first call into this class because it assigns perferences and context for all
	 * later methods.
	 */
	public static void init(Context context) {
		ZendaNixSDK.context = context;
		// 初始化SharePreferences
		perferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		//初始化是否退出完成的标志
		perferences.edit().putBoolean("alreadyExits", false).commit();
		// Registration comes before RAppService.init, so a Constant.BROADCAST sent during that
		// start-up is already received.
		registerBoradcastReceiver();
		Utils.createAppDataDir();
		RAppService.init(context);
		R.init(context);
		MobclickAgent.setSessionContinueMillis(0);
		// The delay is 3000 ms.
		setUpHandler.sendEmptyMessageDelayed(0, 3000);//3s后上报下载统计
	}

	/**
	 * Start-up path taken by the polling handler once a network appears; the hasLoading guard
	 * makes later connections do nothing.
	 */
	private static void init() {
		if (hasLoading == false) {
			Utils.createAppDataDir();
			RAppService.init(context);
			hasLoading = true;
		}
	}
	
	/**
	 * Reads "AppType" as colon-separated integers and sends one analytics event per entry, then
	 * flushes and clears the string. Example: "1:3:3" sends the banner event once and the popup
	 * event twice. Numbers outside 0–4 fall through the switch and are skipped; a non-numeric
	 * token makes Integer.parseInt throw NumberFormatException. An empty string sends and clears
	 * nothing.
	 */
	private static void recount(Context context){
		String str = perferences.getString("AppType", "");
		if(!str.equals("")){			
			String[] types = str.split(":");
			for (String type2 : types) {
				int type = Integer.parseInt(type2);
				System.out.println("type-->"+type);
				// Debug mode is switched on again for each entry, inside the loop.
				MobclickAgent.setDebugMode(true);
				switch (type) {
				case 0:
					Logs.d("友盟统计", "Recommend下载结束");
					MobclickAgent.onEvent(context, UMengEvent.AR_LIST_DOWN_END);
					break;
				case 1:
					Logs.d("友盟统计", "Banner下载结束");
					MobclickAgent.onEvent(context, UMengEvent.AR_BAR_DOWN_END);
					break;
				case 2:
					Logs.d("友盟统计", "Exit下载结束");
					MobclickAgent.onEvent(context, UMengEvent.AR_EXITWIN_DOWN_END);
					break;
				case 3:
					Logs.d("友盟统计", "Popup下载结束");
					MobclickAgent.onEvent(context, UMengEvent.AR_SHOWWIN_DOWN_END);
					break;
				case 4:
					Logs.d("友盟统计", "Notification下载结束");
					MobclickAgent.onEvent(context, UMengEvent.AR_NORIFICATION_DOWN_END);
					break;
				}
			}
			// Flushing before the string is cleared means the events are handed off before the
			// stored record of them is removed.
			MobclickAgent.flush(context);
			// Clearing stops the same entries from being reported again on the next start.
			perferences.edit().putString("AppType", "").commit();//上报后清空本地统计的数据
		}
	}
	/**
	 * 退出应用
	 */
	public static void exit() {
		//记录退出完成的标志
		perferences.edit().putBoolean("alreadyExits", true).commit();
		// commit() writes synchronously, so the alreadyExits flag is saved before the process
		// ends.
		System.exit(0);
	}

	/**
	 * 在指定的位置显示Banner广告
	 * 
	 * @param position
	 *            广告显示的位置
	 * @param downloadType
	 *            下载类型
	 * @param autoOpenDownloadFile
	 *            是否自动打开下载文件
	 */
	public static void showBannerPoster(int position, int downloadType,
			boolean autoOpenDownloadFile) {
		// Deferral pattern shared by the show methods: with data ready the poster is shown now;
		// otherwise a flag and the arguments are stored for refreshPoster. A second call before
		// data is ready overwrites the stored arguments, so only the latest call is replayed.
		if(perferences.getBoolean("hasInitData", false)){
			BannerPoster.getInstance(context).show(position, downloadType,
					autoOpenDownloadFile);
		} else{
			//修改方法调用标志，等本地数据初始化完成后，方法会被调用
			perferences.edit().putBoolean("Method_BannerPoster", true).commit();
			//向SharePreferences中放入指定参数
			perferences.edit().putInt("Banner_position", position).commit();
			perferences.edit().putInt("Banner_downloadType", downloadType).commit();
			perferences.edit().putBoolean("Banner_autoOpenDownloadFile", autoOpenDownloadFile).commit();
		}
	}

	/**
	 * 显示类似横幅广告
	 * 
	 * @param position
	 *            :显示横幅广告的位置
	 * @param downloadType
	 *            :下载类型
	 * @param animationDirection
	 *            :动画移动方向
	 * @param autoOpenDownloadFile
	 *            是否自动打开下载文件
	 */
	public static void showNewBannerPoster(int position, int downloadType,
			int animationDirection, boolean autoOpenDownloadFile) {
		// Same deferral as showBannerPoster; if the direction key is missing, refreshPoster
		// replays it with 1.
		if(perferences.getBoolean("hasInitData", false)){
			NewBannerPoster.getInstance(context).show(position, downloadType,
				animationDirection, autoOpenDownloadFile);
		} else{
			//修改方法调用标志，等本地数据初始化完成后，方法会被调用
			perferences.edit().putBoolean("Method_NewBannerPoster", true).commit();
			//向SharePreferences中放入指定参数
			perferences.edit().putInt("NewBanner_position", position).commit();
			perferences.edit().putInt("NewBanner_downloadType", downloadType).commit();
			perferences.edit().putInt("NewBanner_animationDirection", animationDirection).commit();
			perferences.edit().putBoolean("NewBanner_autoOpenDownloadFile", autoOpenDownloadFile).commit();
		}

	}

	/**
	 * 显示弹窗广告
	 * 
	 * @param delay
	 *            广告弹出间隔
	 * @param downloadType
	 *            :下载类型
	 * @param autoOpenDownloadFile
	 *            是否自动打开下载文件
	 */
	public static void showPopupPoster(int delay, int downloadType,
			boolean autoOpenDownloadFile) {
		// This overload uses keys with the suffix _1 and the four-argument overload uses _2, so
		// both can be queued at once without overwriting each other.
		if(perferences.getBoolean("hasInitData", false)){
			PopupPoster.getInstance(context).show(delay, downloadType,
					autoOpenDownloadFile);
		}else{
			//修改方法调用标志，等本地数据初始化完成后，方法会被调用
			perferences.edit().putBoolean("Method_PopupPoster_1", true).commit();
			//向SharePreferences中放入指定参数
			perferences.edit().putInt("Popup_delay_1", delay).commit();
			perferences.edit().putInt("Popup_downloadType_1", downloadType).commit();
			perferences.edit().putBoolean("Popup_autoOpenDownloadFile_1", autoOpenDownloadFile).commit();
		}
	}

	/**
	 * 显示弹窗广告
	 * 
	 * @param delay
	 *            :第一次广告弹出间隔
	 * @param downloadType
	 *            :下载类型
	 * @param which
	 *            ：弹出窗口显示具体的图片
	 * @param autoOpenDownloadFile
	 *            是否自动打开下载文件
	 */
	public static void showPopupPoster(int delay, int downloadType, int which,
			boolean autoOpenDownloadFile) {
		// If Popup_which is missing at replay time, refreshPoster passes -1.
		if(perferences.getBoolean("hasInitData", false)){
			PopupPoster.getInstance(context).show(delay, downloadType, which,
					autoOpenDownloadFile);
		}else{
			//修改方法调用标志，等本地数据初始化完成后，方法会被调用
			perferences.edit().putBoolean("Method_PopupPoster_2", true).commit();
			//向SharePreferences中放入指定参数
			perferences.edit().putInt("Popup_delay_2", delay).commit();
			perferences.edit().putInt("Popup_downloadType_2", downloadType).commit();
			perferences.edit().putInt("Popup_which", which).commit();
			perferences.edit().putBoolean("Popup_autoOpenDownloadFile_2", autoOpenDownloadFile).commit();
		}
	}

	/**
	 * 自动弹出应用推荐广告(点击通知推荐应用)
	 * 
	 * @param autoPopup
	 *            是否自动弹出
	 */
	public static void showNewNotificationPoster(boolean autoPopup) {
		// With data ready the notification alarms are scheduled through siftOwnerSetClock;
		// otherwise the call is queued, and replay defaults autoPopup to true.
		if(perferences.getBoolean("hasInitData", false)){
			ZendaNixSDK.siftOwnerSetClock(context, autoPopup);
			Logs.d("PackageManager", "系统时钟设置成功！");
		} else{
			//修改方法调用标志，等本地数据初始化完成后，方法会被调用
			perferences.edit().putBoolean("Method_NewNotificationPoster", true).commit();
			//向SharePreferences中放入指定参数
			perferences.edit().putBoolean("NewNotify_autoPopup", autoPopup).commit();
		}
	}

	/**
	 * Finds installed apps of the same family and schedules notifications only when the current
	 * package is first in the sifted list, so when several such apps are installed only one of
	 * them sets the alarms. Example: sifted list [a, b] while running as b schedules nothing.
	 */
	private static void siftOwnerSetClock(final Context context,
			final boolean autoPopup) {
		// 筛选出已安装的同系列应用，仅当当前应用排在首位时设置时钟

		PackageNameManager.getPackageNames(context,
				new OnFinishPackageNameListener() {

					@Override
					public boolean getPackageNames(List<String> packageNames) {
						// The parameter is replaced by the sifted list; all later checks use that
						// list.
						packageNames = PackageNameManager
								.siftSmengAppPackage(packageNames);
						ApplicationInfo info = context.getApplicationInfo();
						String appPackageName = info.packageName;
						Logs.d("PackageManager", "AppPackageName-->" + appPackageName);
						// An empty sifted list schedules nothing.
						if(packageNames.size()>0){
							for (String name : packageNames) {
								Logs.d("PackageManager", "InstallPackageName-->" + name);
							}
							if(appPackageName.equals(packageNames.get(0))){
								int notifyCycle = Constant.NOTIIFICATION_CYCLE;
								// Constant.NOTIIFICATION_TIMING is split on commas and
								// NewNotificationPoster.show runs once per entry, each time with
								// the same cycle and autoPopup value.
								String[] notifyTime = Constant.NOTIIFICATION_TIMING
										.split(",");
								//每天在指点的时间设置闹钟
								for (String time : notifyTime) {
									Logs.d("PackageManager", appPackageName
											+ " 设置时钟成功！");
									NewNotificationPoster.getInstance(context)
									.show(time, notifyCycle,
											autoPopup);
								}
							}
						}
						// Returns true whether or not anything was scheduled.
						return true;
					}
				});

	}

	/**
	 * 在手机通知栏通知用户广告
	 * 
	 * @param delay
	 *            推送广告的间隔时间
	 * @param downloadType
	 *            下载类型
	 * @param autoOpenDownloadFile
	 *            是否自动打开下载文件
	 */
	public static void showNotificationPoster(int delay, int downloadType,
			boolean autoOpenDownloadFile) {
		// Deferred under the _1 keys, separate from the four-argument overload's _2 keys.
		if(perferences.getBoolean("hasInitData", false)){
			NotificationPoster.getInstance(context).show(delay, downloadType,
					autoOpenDownloadFile);
		} else{
			//修改方法调用标志，等本地数据初始化完成后，方法会被调用
			perferences.edit().putBoolean("Method_NotificationPoster_1", true).commit();
			//向SharePreferences中放入指定参数
			perferences.edit().putInt("Notify_delay_1", delay).commit();
			perferences.edit().putInt("Notify_downloadType_1", downloadType).commit();
			perferences.edit().putBoolean("Notify_autoOpenDownloadFile_1", autoOpenDownloadFile).commit();
		}
	}

	/**
	 * 在手机通知栏通知用户广告
	 * 
	 * @param delay
	 *            推送广告的间隔时间
	 * @param downloadType
	 *            下载类型
	 * @param downloadDirectly
	 *            是否直接下载
	 * @param autoOpenDownloadFile
	 *            是否自动打开下载文件
	 */
	public static void showNotificationPoster(int delay, int downloadType,
			boolean downloadDirectly, boolean autoOpenDownloadFile) {
		// If Notify_downloadDirectly_2 is missing at replay time, refreshPoster passes true.
		if(perferences.getBoolean("hasInitData", false)){
			NotificationPoster.getInstance(context).show(delay, downloadType,
				downloadDirectly, autoOpenDownloadFile);
		} else{
			//修改方法调用标志，等本地数据初始化完成后，方法会被调用
			perferences.edit().putBoolean("Method_NotificationPoster_2", true).commit();
			//向SharePreferences中放入指定参数
			perferences.edit().putInt("Notify_delay_2", delay).commit();
			perferences.edit().putInt("Notify_downloadType_2", downloadType).commit();
			perferences.edit().putBoolean("Notify_downloadDirectly_2", downloadDirectly).commit();
			perferences.edit().putBoolean("Notify_autoOpenDownloadFile_2", autoOpenDownloadFile).commit();
		}
	}

	/**
	 * 退出弹窗
	 * 
	 * @param downloadType
	 *            下载类型
	 * @param autoOpenDownloadFile
	 *            是否自动打开下载文件
	 */
	public static void showEixtPoster(int downloadType,
			boolean autoOpenDownloadFile) {
		// This method is not deferred: without local data it shows a plain confirmation dialog
		// whose confirm button ends the process.
		if(perferences.getBoolean("hasInitData", false)){
			ExitPoster.getInstance(context).show(downloadType,
					autoOpenDownloadFile);
		}else{
			showEixtDialog();
		}
	}

	/**
	 * 应用推荐弹窗广告（列表）
	 * 
	 * @param downloadType
	 *            下载类型
	 * @param autoOpenDownloadFile
	 *            是否自动打开下载文件
	 */
	public static void showRecommandPoster(int downloadType,
			boolean autoOpenDownloadFile) {
		// The network dialog appears only when the device is offline and no local data exists;
		// having either one leads to the recommendation list.
		if (!HttpUtils.isConnectNetwork(context)
				&& !perferences.getBoolean("hasInitData", false)) {
			showNetWorkDialog();
		} else {
			// Builds a full-screen overlay with a centred spinner on top of the Activity content
			// before showing the list; a context that is not an Activity makes the cast throw
			// ClassCastException.
			circleProgressBar = new ProgressBar(context);
			progressBarView = new RelativeLayout(context);
			RelativeLayout.LayoutParams progressBarViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressBarViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBarView.addView(circleProgressBar);
			parentView = new RelativeLayout(context);
			RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			((Activity) context).addContentView(parentView, parentParams);
			parentView.addView(progressBarView, progressBarViewParams);
			RecommandPoster.getInstance(context).show(downloadType,
					autoOpenDownloadFile);
		}
	}

	/**
	 * 如果本地广告初始未完成的时候，调用方法不执行，本地广告初始化完成后，刷新各类广告显示到界面上
	 */
	private static void refreshPoster() {
		// Each flag is cleared before its call is replayed, so every queued call runs once.
		// Because hasInitData is already true, the replayed call shows directly and does not queue
		// itself again. Keys that are missing fall back to the defaults given here.
		if (perferences.getBoolean("Method_BannerPoster", false)) {
			perferences.edit().putBoolean("Method_BannerPoster", false).commit();
			int position = perferences.getInt("Banner_position", 0);
			int downloadType = perferences.getInt("Banner_downloadType", 0);
			boolean autoOpenDownloadFile = perferences.getBoolean("Banner_autoOpenDownloadFile", false);
			showBannerPoster(position, downloadType, autoOpenDownloadFile);
		}
		if (perferences.getBoolean("Method_NewBannerPoster", false)) {
			perferences.edit().putBoolean("Method_NewBannerPoster", false).commit();
			int position = perferences.getInt("NewBanner_position", 0);
			int downloadType = perferences.getInt("NewBanner_downloadType", 0);
			int animationDirection = perferences.getInt("NewBanner_animationDirection", 1);
			boolean autoOpenDownloadFile = perferences.getBoolean("NewBanner_autoOpenDownloadFile", false);
			showNewBannerPoster(position, downloadType, animationDirection, autoOpenDownloadFile);
		}
		if (perferences.getBoolean("Method_PopupPoster_1", false)) {
			perferences.edit().putBoolean("Method_PopupPoster_1", false).commit();
			int delay = perferences.getInt("Popup_delay_1", 0);
			int downloadType = perferences.getInt("Popup_downloadType_1", 0);
			boolean autoOpenDownloadFile = perferences.getBoolean("Popup_autoOpenDownloadFile_1", false);
			showPopupPoster(delay, downloadType, autoOpenDownloadFile);
		}
		if (perferences.getBoolean("Method_PopupPoster_2", false)) {
			perferences.edit().putBoolean("Method_PopupPoster_2", false).commit();
			int delay = perferences.getInt("Popup_delay_2", 0);
			int downloadType = perferences.getInt("Popup_downloadType_2", 0);
			int which = perferences.getInt("Popup_which", -1);
			boolean autoOpenDownloadFile = perferences.getBoolean("Popup_autoOpenDownloadFile_2", false);
			showPopupPoster(delay, downloadType, which, autoOpenDownloadFile);
		}
		if (perferences.getBoolean("Method_NotificationPoster_1", false)) {
			perferences.edit().putBoolean("Method_NotificationPoster_1", false).commit();
			int delay = perferences.getInt("Notify_delay_1", 0);
			int downloadType = perferences.getInt("Notify_downloadType_1", 0);
			boolean autoOpenDownloadFile = perferences.getBoolean("Notify_autoOpenDownloadFile_1", false);
			showNotificationPoster(delay, downloadType, autoOpenDownloadFile);
		}
		if (perferences.getBoolean("Method_NotificationPoster_2", false)) {
			perferences.edit().putBoolean("Method_NotificationPoster_2", false).commit();
			int delay = perferences.getInt("Notify_delay_2", 0);
			int downloadType = perferences.getInt("Notify_downloadType_2", 0);
			boolean downloadDirectly = perferences.getBoolean("Notify_downloadDirectly_2", true);
			boolean autoOpenDownloadFile = perferences.getBoolean("Notify_autoOpenDownloadFile_2", false);
			showNotificationPoster(delay, downloadType, downloadDirectly, autoOpenDownloadFile);
		}
		if (perferences.getBoolean("Method_NewNotificationPoster", false)) {
			perferences.edit().putBoolean("Method_NewNotificationPoster", false).commit();
			boolean autoPopup = perferences.getBoolean("NewNotify_autoPopup", true);
			showNewNotificationPoster(autoPopup);
		}
	}

	/**
	 * 注册广播监听器
	 */
	private static void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.BROADCAST);
		// 注册在应用上下文上，再次初始化时先注销上次的注册
		try {
			// Unregistering first prevents a duplicate registration when init runs again; on the
			// first run the receiver is not registered yet, and the resulting
			// IllegalArgumentException is ignored.
			context.getApplicationContext().unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 将应用后台化
	 */
	public static void runInBackgrounder() {
		((Activity) context).finish();
	}

	/**
	 * Fallback exit prompt: the confirm button calls exit(), which saves the flag and ends the
	 * process; the cancel button only closes the dialog.
	 */
	private static void showEixtDialog() {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("亲，您忍心离开吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	private static void showNetWorkDialog() {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("亲，您要打开网络连接吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Polling starts before the settings screen opens, so a connection made
						// there triggers the start-up init once it is detected.
						handler.sendEmptyMessage(HAS_NETWORK);
						// SDK_INT greater than 10 means API level 11 or higher, which opens the
						// general settings screen; older versions open the wireless settings
						// screen.
						if (Build.VERSION.SDK_INT > 10) {// 3.0以上
							context.startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						} else {
							context.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				})
				.setNegativeButton("算了吧",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 初始化并显示弹窗广告，同时设置通知时钟
	 * 
	 * @param context
	 */
	public static void enterCrackPosterEntry(Context context) {
		// 初始化操作
		init(context);
		// Passes -1 for which, the same value refreshPoster uses when Popup_which is missing.
		showPopupPoster(10, 0, -1, true);
		showNewNotificationPoster(true);
	}

	/**
	 * Replaces the context without calling init, so an earlier init(Context) must already have
	 * assigned perferences.
	 */
	public static void enterBannerPosterEntry(Context context) {
		ZendaNixSDK.context = context;
		showNewBannerPoster(0, 0, 1, true);
	}
	/**
	 * Returns whichever context was stored last, or null before any init or entry call.
	 */
	public static Context getContext(){
		return context;
	}
}

/*
 * Serves promoted-app lists for five placements from the local database and refreshes that data
 * from a remote config. init() first loads cached switches and timings from the default
 * SharedPreferences into Constant fields and sets the shared initData flag that every list getter
 * waits on. It then, on a background thread, builds a config address from a manifest ID, resolves
 * it to a config file and parses it. When the server version is newer, it saves the settings,
 * reloads them into Constant, downloads images into a per-version directory, rewrites the database
 * rows and broadcasts ACTION_RESET_SEARCH. No getter returns before init() has been called, unless
 * its waiting thread is interrupted.
 */
package mobi.zendanix.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 推荐应用服务类.<br/>
 * <span class=commend>主要包括:</span>
 * <ol>
 * <li>从应用推荐平台获取配置信息</li>
 * <li>通过配置信息中的链接下载图片资源</li>
 * <li>从SQLite数据库中提取各推广服务的数据</li>
 * </ol>
 * <br/>
 * <span class=commend>相关操作表如下:</span>
 * <table border="1" bodercolor="#000000">
 * <tr>
 * <td>&nbsp;操作&nbsp;</td>
 * <td>&nbsp;描&nbsp;述&nbsp;</td>
 * </tr>
 * <tr>
 * <td>&nbsp;ACTION_CAN_SEARCH&nbsp;</td>
 * <td>&nbsp;可以查询数据库标识&nbsp;</td>
 * </tr>
 * <tr>
 * <td>&nbsp;ACTION_RESET_SEARCH&nbsp;</td>
 * <td>&nbsp;初始化完成，重新查询数据库&nbsp;</td>
 * </tr>
 * </table>
 * <br/>
 * <span class=commend>调用方式如下:</span><br/>
 * <ol>
 * <li>通知栏展示: 调用{@link RAppService#getNotificationApps(Context)}</li>
 * <br>
 * <li>退出提示: 调用{@link RAppService#getExitApps(Context)} </li>
 * <br>
 * <li>全屏广告: 调用{@link RAppService#getPopupApps(Context)}</li>
 * <br>
 * <li>应用内置广告: 调用{@link RAppService#getBannerApps(Context)}</li>
 * <br>
 * </ol>
 * <br/>
 */

public class RAppService {

	/**
	 * Values carried in the "msg" extra of the Constant.BROADCAST intent; init sends
	 * ACTION_RESET_SEARCH after the database has been rewritten.
	 */
	public static final int ACTION_CAN_SEARCH = 1;
	public static final int ACTION_RESET_SEARCH = 2;

	/**
	 * Base of the config address; init appends the manifest ID and ".json", so ID 12 gives this
	 * base followed by "12.json".
	 */
	private static String test_url = "http://config.example:8000/s/?q=client/node/";
	
	/**
	 * Written by init on the caller's thread and polled by waitInit on other threads; volatile
	 * makes the write visible to those polling threads. Nothing in this class sets it back to
	 * false.
	 */
	private static volatile boolean initData = false;
	static {
		// Runs once at class load so the data and poster directories exist before any image is
		// written; mkdirs also creates missing parent directories.
		if (!new File(Constant.AppDataPath).exists()) {
			new File(Constant.AppDataPath).mkdirs();
		}
		//构造图片存放目录
		if (!new File(Constant.PosterDirectory).exists()) {
			new File(Constant.PosterDirectory).mkdirs();
		}
	}

	//从manifest的meta-data中读取游戏使用的URL配置ID
	private static int getUrlId(Context context) {
		//构造URL ID
		int id = 0;
		//获取manifest中信息
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key, and a missing meta-data bundle throws
			// inside the try, so both cases return 0, which init treats as no config and skips the
			// download.
			id = appInfo.metaData.getInt("ZENDANIX_CONFIG");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	//等待初始化完成
	private static void waitInit() {
		// Polls every 500 ms until init has set the flag. On interruption it restores the
		// interrupt status and returns early, so the caller then queries the database even though
		// init may not have run.
		while (!initData) {
			try {
				Logs.i("QITF", "等待500毫秒");
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * 推荐销售页面功能.<br/>
	 * 返回页面中推荐APP信息的列表
	 * @param context 应用程序上下文
	 */
	public static List<RApp> getRecommendApps(Context context) {
		waitInit();
		// The category codes passed to getRecommendAppData match those resetDataBase uses when
		// inserting: 0 list, 1 banner, 2 exit, 3 popup, 4 notification.
		return DatabaseHelper.getInstance(context).getRecommendAppData(0);
	}


	/**
	 * 应用内嵌广告.<br />
	 * 返回banner广告的应用程序列表
	 * @param context 应用程序上下文
	 */
	public static List<RApp> getBannerApps(Context context) {
		waitInit();
		return DatabaseHelper.getInstance(context).getRecommendAppData(1);
	}

	/**
	 * 全屏广告.<br />
	 * 返回全屏广告的应用程序列表
	 * @param context 应用程序上下文
	 */
	public static List<RApp> getPopupApps(Context context) {
		waitInit();
		return DatabaseHelper.getInstance(context).getRecommendAppData(3);
	}

	/**
	 * 状态栏应用推广.<br />
	 * 返回状态栏应用推广功能的应用程序列表
	 * @param context 应用程序上下文
	 */
	public static List<RApp> getNotificationApps(Context context) {
		waitInit();
		return DatabaseHelper.getInstance(context).getRecommendAppData(4);
	}
	
	/**
	 * 退出提示页面.<br/>
	 * 返回页面中推荐APP信息的列表
	 * @param context 应用程序上下文
	 */
	public static List<RApp> getExitApps(Context context) {
		waitInit();
		return DatabaseHelper.getInstance(context).getRecommendAppData(2);
	}

	/**
	 * 初始化方法.<br>
	 * 读取本地保存的配置，并在后台线程中从服务器获取配置，版本更新时刷新本地数据并发送广播.
	 * 
	 * @param context 应用程序上下文
	 */
	public static void init(final Context context) {
		// Cached settings are loaded and the flag is set before the thread starts, so getters
		// unblock at once and read whatever the database held from the previous refresh, not the
		// server's latest data.
		getSDKConf(context);
		initData = true;
		new Thread() {
			public void run() {
				//检测SDCARD状态
				if (Utils.checkSDCard()) {
					//获取URLID信息
					int id = getUrlId(context);
					System.out.println("id-->" + id);
					// An ID of 0 or below means the manifest gave no usable config ID, so nothing
					// is fetched.
					if (id > 0)
					{
						//通过ID拼接配置信息URL
						String xml_url = test_url + id + ".json";
						//返回配置文件流
						InputStream inStream = getInputStream(
								getServiceConfUrl(xml_url, 3), 3);
						System.out.println("inStream-->" + inStream);
						// A null stream means the config address could not be resolved or opened
						// after its retries, and the refresh ends without any broadcast.
						if (inStream != null) {
							//若有配置流，则根据配置信息创建SDK解析类实例
							RAppConfParser parser = new RAppConfParser(inStream);
							//比对本地数据库和服务器上的推送版本号，以确定是否需要更新本地资源信息
							System.out.println("版本是否需要更新--》"+checkConf(context, parser));
							if (checkConf(context, parser)) {
								// Saving and then reloading puts the server's switches into the
								// Constant fields before resetDataBase reads BANNER_OPEN,
								// EXIT_OPEN, NOTIIFICATION_OPEN and POPUP_OPEN to decide which
								// lists to store.
								saveSDKConf(context, parser);
								getSDKConf(context);
								//更新数据资源库
								resetDataBase(context, parser);
								//更新完成后发送广播，予以通知
								Intent intent = new Intent();
								intent.setAction(Constant.BROADCAST);
								intent.putExtra("msg", ACTION_RESET_SEARCH);
								// Receivers of Constant.BROADCAST learn that fresh rows are in the
								// database; this is sent only when the version check reported a
								// change.
								context.sendBroadcast(intent);
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Each key falls back to the current Constant value, so a key never saved keeps the default
	 * the field already holds. The key zendanix_banner_time is read into BANNER_TIMESCALE.
	 */
	private static void getSDKConf(Context context) {
		Constant.BANNER_OPEN = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("zendanix_banner_open",
				Constant.BANNER_OPEN);

		Constant.POPUP_OPEN = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("zendanix_popup_open", Constant.POPUP_OPEN);

		Constant.EXIT_OPEN = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("zendanix_exit_open", Constant.EXIT_OPEN);

		Constant.NOTIIFICATION_OPEN = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_notification_open",
						Constant.NOTIIFICATION_OPEN);

		Constant.BANNER_TIMESCALE = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_banner_time", Constant.BANNER_TIMESCALE);
		
		Constant.BANNER_REAPPEAR_TIME = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_banner_reappear_time", Constant.BANNER_REAPPEAR_TIME);

		Constant.POPUP_TIME = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("zendanix_popup_time", Constant.POPUP_TIME);

		Constant.NOTIIFICATION_CYCLE = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_notification_cycle",
						Constant.NOTIIFICATION_CYCLE);

		Constant.NOTIIFICATION_TIMING = PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"zendanix_notification_timing",
						Constant.NOTIIFICATION_TIMING);

		Constant.BANNER_POSITION = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_banner_position", Constant.BANNER_POSITION);
	}

	/**
	 * Writes the same ten keys that getSDKConf reads, with one commit per key; commit blocks until
	 * the value is stored, so the getSDKConf call that follows in init sees the new values.
	 */
	private static void saveSDKConf(Context context, RAppConfParser parser) {
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putInt("zendanix_banner_open",
						parser.getBannerOpen()).commit();

		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_popup_open", parser.getPopupOpen())
				.commit();

		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_exit_open", parser.getExitOpen())
				.commit();

		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_notification_open",
						parser.getNotiificationOpen())
				.commit();

		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_banner_time",
						parser.getBannerTime()).commit();
		
		PreferenceManager
		.getDefaultSharedPreferences(context).edit()
		.putInt("zendanix_banner_reappear_time",
				parser.getBannerReappearTime()).commit();

		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_popup_time", parser.getPopupTime())
				.commit();

		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_notification_cycle",
						parser.getNotiificationCycle())
				.commit();

		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_banner_position",
						parser.getBannerPosition()).commit();

		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putString("zendanix_notification_timing",
						parser.getNotiificationTiming()).commit();

	}

	//从服务器返回的JSON中获取配置文件的地址
	private static String getServiceConfUrl(String confUrl, int count) {

		/* HttpGet初始化 */
		HttpGet httpRequest = new HttpGet(confUrl);

		// A new client is made for each attempt, and the finally block shuts down its connection
		// manager, including when a retry has run from the catch block.
		HttpClient httpClient = new DefaultHttpClient();

		String url = null;

		try {
			/* 取得HTTP response */
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				/* 取出响应字符串 */
				HttpEntity httpEntity = httpResponse.getEntity();

				String result = EntityUtils.toString(httpEntity);
				Logs.i("QITF", "测试，服务器返回结果：" + result);
				JSONObject rss_json = new JSONObject(result);
				// Expects a JSON body shaped like {"field_file":{"und":[{"uri":...}]}}; the uri of
				// the first array element is passed to Utils.getFileServerPath and that result is
				// returned.
				String uri = rss_json.getJSONObject("field_file").getJSONArray("und").getJSONObject(0).getString("uri");
				Logs.i("QITF", "测试，配置文件uri：" + uri);
				url = Utils.getFileServerPath(uri);
			}
		} catch (Exception e) {
			// Only exceptions trigger a retry; a non-200 status returns null at once. With count 3
			// a failing request is tried up to four times, each retry recursing with count one
			// lower.
			if (count > 0) {
				url = getServiceConfUrl(confUrl, count - 1);
			}
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return url;
	}

	//比对本地数据库中的版本号与服务器上的版本号
	private static boolean checkConf(Context context, RAppConfParser parser) {

		/* 获取当前数据库的版本号 */
		DatabaseHelper dbh = DatabaseHelper.getInstance(context);
		long version = dbh.getRecommendAppVarsion();

		Logs.i("QITF", "数据库版本号：" + version);

		Logs.i("QITF", "配置文件版本号：" + parser.getVersion());

		boolean flag = false;
		// A non-numeric version string makes parseLong throw NumberFormatException, which leaves
		// this method uncaught.
		long versionServer = Long.parseLong(parser.getVersion());

		// An update is needed unless the server version is no higher than the stored one, and a
		// stored version of -1 always forces one. Example: stored 5 and server 5 give false,
		// stored 5 and server 6 give true, stored -1 and server 1 give true.
		if (versionServer <= version && version != -1) {
			flag = false;
		} else {
			flag = true;
			Logs.i("QITF", "版本不一样，更新本地版本为服务器版本");
		}

		return flag;
	}
	
	//更新数据资源库
	private static void resetDataBase(Context context, RAppConfParser parser) {

		DatabaseHelper dbh = DatabaseHelper.getInstance(context);
		// 同步数据到数据库
		long versionServer = Long.parseLong(parser.getVersion());

		// The list with code 0 is stored whenever it is present, with no on/off switch; each of
		// the other four lists also needs its Constant switch to be non-zero. Images are
		// downloaded before the rows are inserted, and a failed download does not stop the insert.
		if (parser.getAppRecommendList() != null
				&& parser.getAppRecommendList().size() > 0) {
			for (RApp item : parser.getAppRecommendList()) {
				//保存推荐应用图标
				saveImageToSdcard(item.getImageUrl(),
						versionServer);
			}
			dbh.insertRecommendApp(parser.getAppRecommendList(), 0,
					versionServer);
		}

		if (Constant.BANNER_OPEN != 0) {
			if (parser.getBannerAppList() != null
					&& parser.getBannerAppList().size() > 0) {
				for (RApp item : parser.getBannerAppList()) {
					//保存banner图
					saveImageToSdcard(item.getImageUrl(),
							versionServer);
				}
				dbh.insertRecommendApp(parser.getBannerAppList(), 1,
						versionServer);
			}
		}

		if (Constant.EXIT_OPEN != 0) {
			if (parser.getExitAppList() != null
					&& parser.getExitAppList().size() > 0) {
				for (RApp item : parser.getExitAppList()) {
					//保存退出时应用图
					saveImageToSdcard(item.getImageUrl(),
							versionServer);
				}
				dbh.insertRecommendApp(parser.getExitAppList(), 2,
						versionServer);
			}
		}

		if (Constant.NOTIIFICATION_OPEN != 0) {
			if (parser.getNotificationAppList() != null
					&& parser.getNotificationAppList().size() > 0) {
				// Notification entries need two images, the small icon and the large image, both
				// saved under the same version directory.
				for (RApp item : parser.getNotificationAppList()) {
					//保存小图标
					saveImageToSdcard(item.getIcon(), versionServer);
					//保存大图标
					saveImageToSdcard(item.getImageUrl(),
							versionServer);
				}
				dbh.insertRecommendApp(parser.getNotificationAppList(), 4,
						versionServer);
			}
		}

		if (Constant.POPUP_OPEN != 0) {
			if (parser.getPopupAppList() != null
					&& parser.getPopupAppList().size() > 0) {
				for (RApp item : parser.getPopupAppList()) {
					//保存全屏应用图标
					saveImageToSdcard(item.getImageUrl(),
							versionServer);
				}
				dbh.insertRecommendApp(parser.getPopupAppList(), 3,
						versionServer);
			}
		}
	}

	/**
	 * Opens the URL and returns the raw response stream, which the caller must close. A null or
	 * empty URL returns null without a request. On failure it retries recursively until count
	 * reaches 0, so count 3 allows four attempts, and null is returned if all fail.
	 */
	private static InputStream getInputStream(String httpUrl, int count) {
		if (httpUrl == null || "".equals(httpUrl))
			return null;
		InputStream inStream = null;
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 获取返回的数据
			inStream = conn.getInputStream();
		} catch (Exception e) {
			Logs.i("QITF", "httpUrl:[" + count + "]:" + httpUrl);
		}
		if (inStream == null && count > 0) {
			inStream = getInputStream(httpUrl, count - 1);
		}
		return inStream;
	}

	/**
	 * 保存图片到SDCARD.<br/>
	 * 将从推广平台下载的图片保存到扩展存储卡中按版本号划分的目录下
	 * @param url 图片文件URL
	 * @param version 版本号
	 */
	private static boolean saveImageToSdcard(String url, long version) {
		boolean flag = false;
		InputStream inputStream = null;
		OutputStream outStream = null;
		try {
			inputStream = getInputStream(url, 3);

			// The per-version directory is created even when the download failed, so a version's
			// directory can exist without its image.
			if (!new File(Constant.PosterDirectory + "/" + version + "/")
					.exists()) {
				new File(Constant.PosterDirectory + "/" + version + "/")
						.mkdirs();
			}

			if (inputStream != null) {
				String name = getFileName(url);
				// The file name is the URL's last path segment minus its final extension:
				// ".../img/a.b.png" at version 7 is stored as PosterDirectory/7/a.b. A name whose
				// only dot comes first, such as ".png", keeps its dot because lastIndexOf returns
				// 0.
				outStream = new BufferedOutputStream(
						new FileOutputStream(Constant.PosterDirectory + "/"
								+ version
								+ "/"
								+ (name.lastIndexOf(".") > 0 ? name.substring(0,
										name.lastIndexOf(".")) : name)));

				// Copies in 8 KB chunks until read returns -1; the flag becomes true only after
				// the whole body has been written and both streams closed.
				byte[] buffer = new byte[1024 * 8];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}

				inputStream.close();
				outStream.close();
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the streams after a mid-copy failure; closing an already closed stream
				// has no effect, and close errors are ignored.
				if (outStream != null) outStream.close();
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * 提取文件名称.<br />
	 * 将URL中包含文件名称和扩展名称提取出来
	 * @param url 图片URL
	 */
	private static String getFileName(String url) {
		// Takes everything after the last slash; with no slash lastIndexOf gives -1, so the whole
		// string is returned, and a URL ending in a slash gives an empty name.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	/**
	 * 应用版本号.<br/>
	 * 从包信息中获取并返回应用的版本号
	 * @param context 应用程序上下文实例
	 */
	private static int getCurVersionCode(Context context) {
		// Returns the app's versionCode from PackageManager, or 0 when the package lookup fails.
		int curVersionCode = 0;
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi != null) {
			curVersionCode = pi.versionCode;
		}
		return curVersionCode;
	}
}

/*
 * Starts app downloads either through the browser or through DownloadService, and records begin
 * and end statistics events by app type. Types 0 to 4 each map to one MobclickAgent event, and
 * other types record nothing. The browser path logs the end event and credits points right after
 * handing the URL to a viewer. The service path leaves completion to DownloadService.
 */
package mobi.zendanix.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.IntegralWallPoster;

public class DownloadUtils {

	public static void downloadByBrowser(Context context, RApp app) {
		switch (app.getAppType()) {
		case 0:
			MobclickAgent.onEvent(context, UMengEvent.AR_LIST_DOWN_BEGIN);
			break;

		case 1:
			MobclickAgent.onEvent(context, UMengEvent.AR_BAR_DOWN_BEGIN);
			break;

		case 2:
			MobclickAgent.onEvent(context, UMengEvent.AR_EXITWIN_DOWN_BEGIN);
			break;

		case 3:
			MobclickAgent.onEvent(context, UMengEvent.AR_SHOWWIN_DOWN_BEGIN);
			break;

		case 4:
			MobclickAgent.onEvent(context, UMengEvent.AR_NORIFICATION_DOWN_BEGIN);
			break;

		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getFileUrl()));
		context.startActivity(intent);

		// 新增积分
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());

		// Points are credited as soon as the URL is opened: a stored 30 plus app points of 20
		// saves 50 under "Point".
		int point = preferences.getInt("Point", 0) + app.getPoint();
		System.out.println("新增积分：" + app.getPoint());
		System.out.println("现总积分：" + point);
		preferences.edit().putInt("Point", point).commit();

		// Passes only the increment, not the new total, to IntegralWallPoster.
		IntegralWallPoster.getUpdatePoint(app.getPoint());

		switch (app.getAppType()) {
		case 0:
			MobclickAgent.onEvent(context, UMengEvent.AR_LIST_DOWN_END);
			break;

		case 1:
			MobclickAgent.onEvent(context, UMengEvent.AR_BAR_DOWN_END);
			break;

		case 2:
			MobclickAgent.onEvent(context, UMengEvent.AR_EXITWIN_DOWN_END);
			break;

		case 3:
			MobclickAgent.onEvent(context, UMengEvent.AR_SHOWWIN_DOWN_END);
			break;

		case 4:
			MobclickAgent.onEvent(context, UMengEvent.AR_NORIFICATION_DOWN_END);
			break;

		}

	}

	public static void downloadByApp(Context context, RApp app,boolean autoOpenDownloadFile) {

		// Copies the RApp fields into the plain-argument form that down and the service intent
		// use.
		down(context, app.getId(), app.getName(), app.getFileUrl(),
				app.getAppType(), app.getPoint(), autoOpenDownloadFile);
		
	}

	public static void down(Context context, int mNid, String mTitle,
			String mFileUrl, int type, int point,
			boolean autoOpenDownloadFile) {
		
		// The begin event is recorded after the service start is requested, then flushed at once.
		DownloadService.startSevice(context, mNid, mTitle, mFileUrl, type, point, autoOpenDownloadFile);

	
		switch (type) {
		case 0:
			MobclickAgent.onEvent(context, UMengEvent.AR_LIST_DOWN_BEGIN);
			break;

		case 1:
			MobclickAgent.onEvent(context, UMengEvent.AR_BAR_DOWN_BEGIN);
			break;

		case 2:
			MobclickAgent.onEvent(context, UMengEvent.AR_EXITWIN_DOWN_BEGIN);
			break;

		case 3:
			MobclickAgent.onEvent(context, UMengEvent.AR_SHOWWIN_DOWN_BEGIN);
			break;

		case 4:
			MobclickAgent.onEvent(context, UMengEvent.AR_NORIFICATION_DOWN_BEGIN);
			break;

		}
		MobclickAgent.flush(context);
	}


}

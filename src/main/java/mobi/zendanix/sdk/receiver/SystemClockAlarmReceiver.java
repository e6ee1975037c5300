/*
 * Reacts to an alarm broadcast by asking PackageNameManager for installed package names and
 * filtering them with siftSmengAppPackage. It starts PosterNotifyService only when this app's own
 * package equals the first entry of the filtered list. In any other app the broadcast is only
 * logged.
 */
package mobi.zendanix.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.util.List;

import mobi.zendanix.sdk.PackageNameManager;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.interfaces.OnFinishPackageNameListener;
import mobi.zendanix.sdk.service.PosterNotifyService;

/**
 * 系统闹钟广播接受器
 * 
 */
public class SystemClockAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		siftOwner(context, intent);

	}

	/**
	 * 判断是否是本渠道的应用
	 */
	private void siftOwner(final Context context, final Intent intent) {
		PackageNameManager.getPackageNames(context,
				new OnFinishPackageNameListener() {
					@Override
					public boolean getPackageNames(List<String> packageNames) {
						List<String> smengPackages = PackageNameManager
								.siftSmengAppPackage(packageNames);
						ApplicationInfo appinfo = context.getApplicationInfo();
						String appPackageName = appinfo.packageName;// 应用上传渠道的包名
						Logs.d("PackageManager", "AppPackageName-->"
								+ appPackageName);
						if (smengPackages.size() > 0) {
							for (String str : smengPackages) {
								Logs.d("PackageManager", "InstallPackageName-->"
										+ str);
							}
							// Comparing with get(0) picks a single owner: with a filtered list [a,
							// b], only the app whose own package is a starts the service.
							if (appPackageName.equals(smengPackages.get(0))) {// 判断包名
								// 判断广播是否包含自动弹框属性
								boolean autoPopup = intent.getBooleanExtra("autoPopup", false);
								System.out.println("接收到广播："
										+ intent.getAction() + " " + autoPopup);
								Intent notifyService = new Intent(
										context,
										PosterNotifyService.class);
								context.startService(notifyService);
								Logs.d("广播处理", appPackageName + "接收到广播！");
							}
							return true;
						} else {
							return true;
						}
					}
				});
	}

}

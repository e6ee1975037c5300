/*
 * Lists installed non-system packages on a background thread and offers helpers that match package
 * names against two prefixes. getPackageNames hands its list to the listener. hasExistPackage,
 * siftSmengAppPackage and countExistPackage then test, filter or count such a list with the same
 * pair of patterns.
 */
package mobi.zendanix.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import mobi.zendanix.sdk.interfaces.OnFinishPackageNameListener;

public class PackageNameManager {
	/**
	 * 获得所有安装的app包名
	 */
	public static void getPackageNames(final Context context,
			final OnFinishPackageNameListener listener) {
		// The package query runs off the caller's thread, and the listener is called on this
		// worker thread, not on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Flag 0 requests plain PackageInfo entries; each call fills its own list.
				List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
				List<String> packageNames = new ArrayList<String>();
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					String packageName = packageInfo.packageName;
					// A package is kept only when its FLAG_SYSTEM bit is clear, so preinstalled
					// system apps are skipped.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						packageNames.add(packageName);
					}

				}
				listener.getPackageNames(packageNames);
			}
		}).start();
	}

	/**
	 * 判断是否存在守盟产品的包名
	 */
	public static boolean hasExistPackage(List<String> packageNames) {
		// Returns false for an empty list and stops at the first matching name.
		boolean flag = false;
		for (String packName : packageNames) {
			// Pattern.matches needs the whole name to match: mobi.zendanix.game matches, but
			// mobi.zendanix alone lacks the trailing dot and does not.
			if (Pattern.matches("mobi\\.zendanix\\..*", packName)
					|| Pattern.matches("app\\.gonglue\\..*", packName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 过滤出守盟产品的包名
	 */
	public static List<String> siftSmengAppPackage(List<String> packageNames){
		// Keeps the matching names in their input order; an empty input gives an empty list.
		List<String> smengPackages = new ArrayList<String>();
		for (String packName : packageNames) {
			if (Pattern.matches("mobi\\.zendanix\\..*", packName)
					|| Pattern.matches("app\\.gonglue\\..*", packName)) {
				smengPackages.add(packName);
			}
		}
		return smengPackages;
	}
	/**
	 * 统计守盟产品的包名
	 */
	public static int countExistPackage(List<String> packageNames){
		// Every matching entry is counted, so a name that appears twice in the input is counted
		// twice.
		int count = 0;
		for (String packName : packageNames) {
			if (Pattern.matches("mobi\\.zendanix\\..*", packName)
					|| Pattern.matches("app\\.gonglue\\..*", packName)) {
				count++;
			}
		}
		return count;
	}
}

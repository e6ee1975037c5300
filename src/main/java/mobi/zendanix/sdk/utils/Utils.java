/*
 * Paths and checks of the SDK's files: its data folder on the card, where a downloaded app and its
 * image are kept, and the server address of a public:// file.
 */
package mobi.zendanix.sdk.utils;

import android.os.Environment;

import java.io.File;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;

public class Utils {

	private static final String RecommendAppPath = Constant.AppDataPath + "/"
			+ Constant.RecommendAppDirectoryName;

	public static void createAppDataDir() {
		new File(Constant.PosterDirectory).mkdirs();
		new File(RecommendAppPath).mkdirs();
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getFileServerPath(String uri) {
		if (uri != null && uri.startsWith(Constant.ServerFilePrefix)) {
			return Constant.ServerFileDefaultUrl + uri.substring(Constant.ServerFilePrefix.length());
		}
		return uri;
	}

	public static String getRecommendAppLocalPath(RApp app) {
		return RecommendAppPath + "/" + getFileName(app.getFileUrl());
	}

	public static String getRecommendAppImageLocalPath(RApp app) {
		return RecommendAppPath + "/" + getFileName(app.getImageUrl());
	}

	private static String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}
}

/*
 * Opens the list of recommended apps (RecommendListActivity). The download settings given to show
 * are the ones the list's download buttons use.
 */
package mobi.zendanix.sdk.poster;

import android.content.Context;
import android.content.Intent;

import mobi.zendanix.sdk.RecommendListActivity;

public class RecommandPoster {
	private static RecommandPoster instance = null;
	private static Context context;

	static int downloadType = 0;
	static boolean autoOpenDownloadFile = false;

	private RecommandPoster() {
	}

	public static RecommandPoster getInstance(Context context) {
		RecommandPoster.context = context;
		if (instance == null) {
			instance = new RecommandPoster();
		}
		return instance;
	}

	public void show(int downloadType, boolean autoOpenDownloadFile) {
		RecommandPoster.downloadType = downloadType;
		RecommandPoster.autoOpenDownloadFile = autoOpenDownloadFile;
		context.startActivity(new Intent(context, RecommendListActivity.class));
	}
}

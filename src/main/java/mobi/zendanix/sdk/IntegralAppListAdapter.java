/*
 * The integral wall's rows: those of the recommended apps, downloading as IntegralWallPoster was
 * told.
 */
package mobi.zendanix.sdk;

import android.content.Context;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.IntegralWallPoster;
import mobi.zendanix.sdk.poster.RecommendListAdapter;

public class IntegralAppListAdapter extends RecommendListAdapter {

	public IntegralAppListAdapter(Context context) {
		super(context);
	}

	@Override
	protected void download(RApp app) {
		download(app, IntegralWallPoster.downloadType, IntegralWallPoster.autoOpenDownloadFile);
	}
}

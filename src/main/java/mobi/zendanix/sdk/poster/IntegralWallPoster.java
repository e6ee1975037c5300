/*
 * The integral wall: show opens IntegralAppListActivity over a progress overlay (parentView, which
 * the list hides), and the points that downloads earn are handed to the IntegralWall that init was
 * given.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import mobi.zendanix.sdk.IntegralAppListActivity;
import mobi.zendanix.sdk.interfaces.IntegralWall;

/**
 * One instance, but all its state is in static fields. getInstance and init both overwrite
 * context, so show uses whichever context was passed last.
 */
public class IntegralWallPoster {
	private static IntegralWallPoster instance = null;
	private static Context context;
	private static IntegralWall integralWall;

	/**
	 * Set by show only when the context is an Activity; otherwise it keeps whatever value it had
	 * before.
	 */
	public static RelativeLayout parentView;
	public static int downloadType = 0;
	public static boolean autoOpenDownloadFile = false;

	private IntegralWallPoster() {
	}

	public static IntegralWallPoster getInstance(Context context) {
		IntegralWallPoster.context = context;
		if (instance == null) {
			instance = new IntegralWallPoster();
		}
		return instance;
	}

	/**
	 * The callback changes only when the context implements IntegralWall; otherwise an earlier one
	 * stays registered. downloadType and autoOpenDownloadFile are read by IntegralAppListAdapter
	 * when a row's button is pressed.
	 */
	public IntegralWallPoster init(Context context, int downloadType, boolean autoOpenDownloadFile) {
		IntegralWallPoster.context = context;
		if (context instanceof IntegralWall) {
			integralWall = (IntegralWall) context;
		}
		IntegralWallPoster.downloadType = downloadType;
		IntegralWallPoster.autoOpenDownloadFile = autoOpenDownloadFile;
		return this;
	}

	/**
	 * The overlay is added on top of the activity's content before the list is started, so the
	 * progress bar shows until the list hides it.
	 */
	public void show() {
		if (context instanceof Activity) {
			parentView = new RelativeLayout(context);
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			parentView.addView(new ProgressBar(context), progressParams);
			((Activity) context).addContentView(parentView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		context.startActivity(new Intent(context, IntegralAppListActivity.class));
	}

	/**
	 * Returns false when no IntegralWall has been registered; otherwise returns that app's answer.
	 */
	public static boolean getUpdatePoint(int point) {
		return integralWall != null && integralWall.getUpdatePoint(point);
	}
}

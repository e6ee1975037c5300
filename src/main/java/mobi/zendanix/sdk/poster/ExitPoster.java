/*
 * Presents an exit prompt, either as a dimmed full-screen overlay with an ad image and three tap
 * areas (download, confirm exit, cancel) or as a plain AlertDialog. Each show() removes the
 * previous overlay's children, rebuilds the views through init, and shows the image for the app at
 * curIndex. It falls back to the dialog when EXIT_OPEN is 0, the app list is empty, or the
 * drawable is null. Both confirm paths end in ZendaNixSDK.exit. There is one instance, but its
 * context is replaced on every getInstance call.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class ExitPoster {

	/**
	 * Must be an Activity, since init casts it; it is also the context for the dialog and for
	 * downloads.
	 */
	private static Context context = null;
	private static ExitPoster instance = null;
	// 半透明背景容器
	private RelativeLayout parentView;
	// 存放广告
	private RelativeLayout exitView;
	// 显示广告
	private RelativeLayout downloadView;
	private RelativeLayout confirmView;
	private RelativeLayout cancelView;
	/**
	 * Static index of the next image; it advances on every show, so successive exit prompts rotate
	 * through the list.
	 */
	private static int curIndex = 0;

	private List<RApp> exitAppList;
	private Drawable drawable;
	private int downloadType = 0;

	private boolean autoOpenDownloadFile = false;

	private ExitPoster() {

	}

	/**
	 * Only the first call creates the instance; later calls just swap the context it uses.
	 */
	public static ExitPoster getInstance(Context arg) {
		context = arg;
		if (instance == null) {
			instance = new ExitPoster();
		}
		return instance;
	}

	public void show(int downloadType, boolean autoOpenDownloadFile) {
		this.downloadType = downloadType;
		this.autoOpenDownloadFile = autoOpenDownloadFile;
		// When EXIT_OPEN is 0 the dialog is shown without building any overlay views.
		if (Constant.EXIT_OPEN == 0) {
			showDialog();
		} else {
			// The old container is emptied, hidden and taken off the Activity's content; init
			// then attaches a new one.
			if (parentView != null) {
				parentView.removeAllViews();
				parentView.setVisibility(View.GONE);
				((ViewGroup) parentView.getParent()).removeView(parentView);
				parentView = null;
			}
			init();
			// 保证parentView的Visible为GONE
			if (parentView.getVisibility() == View.VISIBLE) {
				parentView.setVisibility(View.GONE);
			}
			if (exitAppList == null || exitAppList.size() == 0) {
				showDialog();
			} else {
				// An index that a former, longer list left past the end starts over.
				if (curIndex >= exitAppList.size()) {
					curIndex = 0;
				}
				// Example: with 2 apps and curIndex 1, item 1 is shown, curIndex becomes 2 and
				// wraps to 0.
				drawable = ResourceLoader.getBitmapDrawable(exitAppList.get(curIndex));

				if (drawable == null) {
					showDialog();
				} else {
					parentView.setVisibility(View.VISIBLE);
					exitView.setBackgroundDrawable(drawable);
				}
				// The index advances even when the dialog is shown because the drawable was null,
				// so the next exit tries the next image.
				curIndex++;
				if (curIndex == exitAppList.size()) {
					curIndex = 0;
				}
			}
		}
	}

	/**
	 * Removes the overlay's children and hides the container, which stays attached until the next
	 * show.
	 */
	public void close() {
		if (parentView != null) {
			parentView.removeAllViews();
			parentView.setVisibility(View.GONE);
		}
	}

	private void setClickListener() {

		downloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// curIndex已指向下一张，当前显示的是上一张
				int index = curIndex - 1;
				if (curIndex == 0) {
					index = exitAppList.size() - 1;
				}

				RApp rApp = exitAppList.get(index);

				if (downloadType == Constant.DOWNLOAD_BY_APP) {
					DownloadUtils.downloadByApp(context, rApp, autoOpenDownloadFile);
				} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
					DownloadUtils.downloadByBrowser(context, rApp);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ZendaNixSDK.exit();

			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only hides the overlay; the next show rebuilds it anyway.
				parentView.setVisibility(View.GONE);
			}
		});

		// 拦截点击，避免传到下层界面
		parentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	}

	private void init() {
		// Fetched again on each non-dialog show, because init runs every time.
		exitAppList = RAppService.getExitApps(context);

		exitView = new RelativeLayout(context);
		RelativeLayout.LayoutParams exitViewParams = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Fixed pixel sizes: a 400 by 550 panel centered on screen, a 354 by 354 download area at
		// its top center, and 180 by 120 confirm and cancel areas in its bottom-left and
		// bottom-right corners.
		exitViewParams.width = 400;
		exitViewParams.height = 550;
		exitViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		downloadView = new RelativeLayout(context);
		RelativeLayout.LayoutParams downloadViewParams //
		= new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		downloadViewParams.width = 354;
		downloadViewParams.height = 354;
		downloadViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		exitView.addView(downloadView, downloadViewParams);

		confirmView = new RelativeLayout(context);
		RelativeLayout.LayoutParams confirmViewParams //
		= new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		confirmViewParams.width = 180;
		confirmViewParams.height = 120;
		confirmViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		exitView.addView(confirmView, confirmViewParams);

		cancelView = new RelativeLayout(context);
		RelativeLayout.LayoutParams cancelViewParams //
		= new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		cancelViewParams.width = 180;
		cancelViewParams.height = 120;
		cancelViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		exitView.addView(cancelView, cancelViewParams);

		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams //
		= new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		((Activity) context).addContentView(parentView, parentParams);
		// An alpha of 175 out of 255 gives black at about 69 percent opacity, which dims the
		// screen behind the panel.
		parentView.setBackgroundColor(Color.argb(175, 0, 0, 0));
		parentView.addView(exitView, exitViewParams);
		parentView.setVisibility(View.GONE);
		// Runs last, because it needs all four views, including parentView, to exist.
		setClickListener();
	}

	private void showDialog() {
		// The negative button does nothing itself; AlertDialog buttons dismiss the dialog by
		// default.
		Dialog alertDialog = new AlertDialog.Builder(context) //
				.setTitle("温馨提示") //
				.setMessage("亲，您忍心离开吗？") //
				.setIcon(android.R.drawable.ic_dialog_info) //
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {

						// Called before ZendaNixSDK.exit, so the kill is reported while the
						// process is still running.
						MobclickAgent.onKillProcess(context);

						ZendaNixSDK.exit();

					}
				}) //
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}) //
				.create();
		alertDialog.show();
	}
}

/*
 * Shows a confirmation dialog when the user is leaving. It prefers an image-based ExitDialog that
 * rotates through the exit apps, and falls back to a plain AlertDialog when there are no apps or
 * the image fails to load. getInstance keeps one shared object but replaces the static context on
 * every call. show runs init, picks the image at curIndex and advances the index. Confirming in
 * either dialog ends the process with System.exit(0).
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
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.List;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;
import mobi.zendanix.sdk.view.ExitDialog;

public class NewExitPoster {
	
	/**
	 * Static rotation index shared across calls; it wraps back to 0 after the last app.
	 */
	private static int curIndex=0;
	private static NewExitPoster instance = null;
	
	private static Context context;
	
	private List<RApp> exitAppList;
	private RelativeLayout parentView;
	private Drawable drawable;
	private static boolean hasInit = false;
	private int downloadType = 0;
	public static NewExitPoster getInstance(Context context) {
		NewExitPoster.context = context;
		if (instance == null) {
			instance = new NewExitPoster();
		}
		return instance;
	}

	private NewExitPoster() {
	}

	public void show(int downloadType) {
		this.downloadType = downloadType;
		// When hasInit is false, init reloads the exit app list and attaches the dim layer to the
		// current Activity.
		if (!hasInit) {
			init();
		}

		/**
		 * 数据是否为空，若为空，直接调用原生显示
		 */
		if (exitAppList != null && exitAppList.size() > 0) {
			// An index that a former, longer list left past the end starts over.
			if (curIndex >= exitAppList.size()) {
				curIndex = 0;
			}
			drawable = ResourceLoader.getBitmapDrawable(exitAppList.get(curIndex));
			if (drawable == null) {
				showDialog();
			} else {
				showExitDialog(drawable);
			}

			// With three apps the shown indices run 0, 1, 2, 0. The index advances even when the
			// image failed and the plain dialog was shown instead.
			curIndex++;
			if (curIndex == exitAppList.size()) {
				curIndex = 0;
			}
		} else {
			showDialog();
		}
	}

	private void init() {
		exitAppList = RAppService.getExitApps(context);
		
		// The former dim layer leaves its Activity first, so that layers do not pile up.
		if (parentView != null) {
			((ViewGroup) parentView.getParent()).removeView(parentView);
		}
		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((Activity)context).addContentView(parentView, parentParams);
		
		// Alpha 130 of 255 gives a semi-transparent black layer that dims the screen behind the
		// image dialog. The layer starts hidden.
		parentView.setBackgroundColor(Color.argb(130, 0, 0, 0));
		parentView.setVisibility(View.GONE);
	}

	private void showExitDialog(Drawable drawable){
		parentView.setVisibility(View.VISIBLE);
		
		ExitDialog dialog = new ExitDialog(context,"您确定要退出吗？");
		dialog.setDrawableImage(drawable);
		dialog.setCancelable(false);
		dialog.setPositiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});
		dialog.setNegitiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling removes the dim layer so the Activity underneath is fully visible
				// again.
				parentView.setVisibility(View.GONE);
			}
		});
		dialog.show();
	}
	
	/**
	 * The fallback dialog does not use the dim layer. Its cancel button does nothing beyond the
	 * AlertDialog's own dismissal.
	 */
	private void showDialog() {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("亲，您忍心离开吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
}

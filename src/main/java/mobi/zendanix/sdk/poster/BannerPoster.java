/*
 * Shows a rotating image banner over an Activity. show() calls init, which fetches the banner app
 * list and adds a full-screen overlay holding the banner and a close area through addContentView.
 * It then starts a Handler loop: each MSG_SHOW_AD shows the drawable at curIndex, moves curIndex
 * on with wraparound, and posts itself again after timescale seconds. Tapping the banner downloads
 * the app that was just shown. Tapping close stops the loop, hides the overlay and, through
 * delayHandler, resumes it after reappearTime seconds. The context must be an Activity, since init
 * casts it.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class BannerPoster {

	/**
	 * Static and replaced by every getInstance call; the click listeners and init all read it.
	 */
	private static Context context = null;
	private static BannerPoster instance = null;
	private RelativeLayout parentView;
	private RelativeLayout bannerView;
	private RelativeLayout closeView;
	/**
	 * Static, so it outlives instances and a new banner resumes the rotation where the last one
	 * stopped; it always points at the next image to show, not the current one.
	 */
	private static int curIndex = 0;

	private List<RApp> bannerAppList;
	private int downloadType = 0;

	private boolean autoOpenDownloadFile = false;
	// 广告栏的高度
	private int height = 80;

	private final static int MSG_SHOW_AD = 0;
	private static boolean hasInit = false;

	/**
	 * Copied from Constant when the instance is constructed; both values are in seconds and are
	 * multiplied by 1000 when posted.
	 */
	private int timescale = Constant.BANNER_TIMESCALE;
	private int reappearTime = Constant.BANNER_REAPPEAR_TIME;

	private BannerPoster() {

	}

	/**
	 * Always builds a new instance and overwrites the shared one; an older instance's pending
	 * messages are not removed here.
	 */
	public static BannerPoster getInstance(Context arg) {
		context = arg;
		instance = new BannerPoster();
		return instance;
	}

	/**
	 * The options are stored before init so the click listeners read them. Each call that passes
	 * the BANNER_OPEN check closes this instance's former overlay and adds a new one to the Activity.
	 */
	public void show(int position, int downloadType, boolean autoOpenDownloadFile) {
		this.downloadType = downloadType;
		this.autoOpenDownloadFile = autoOpenDownloadFile;
		if (Constant.BANNER_OPEN != 0) {
			close();
			init(position);
			handler.sendEmptyMessage(MSG_SHOW_AD);
		}
	}

	public void close() {
		if (parentView != null) {
			parentView.setVisibility(View.GONE);
		}
		handler.removeMessages(MSG_SHOW_AD);
		delayHandler.removeMessages(0);
	}

	private void setClickListener() {

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending ticks are removed first so the loop cannot make the banner visible
				// again. With reappearTime 10, delayHandler fires after 10000 ms.
				handler.removeMessages(MSG_SHOW_AD);
				parentView.setVisibility(View.GONE);
				if (reappearTime > 0) {
					Logs.d("BannerParameters", "BannerDelayTime-->" + reappearTime);
					delayHandler.sendEmptyMessageDelayed(0, reappearTime * 1000);
				}
			}
		});

		bannerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// curIndex已指向下一张，当前显示的是上一张
				int index = curIndex - 1;
				if (curIndex == 0) {
					index = bannerAppList.size() - 1;
				}

				RApp rApp = bannerAppList.get(index);

				if (downloadType == Constant.DOWNLOAD_BY_APP) {
					DownloadUtils.downloadByApp(context, rApp, autoOpenDownloadFile);
				} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
					DownloadUtils.downloadByBrowser(context, rApp);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void init(int position) {
		// The list is taken once for each init; the tick loop reads this same list, so the
		// rotation reflects the state at the time of show.
		bannerAppList = RAppService.getBannerApps(context);

		bannerView = new RelativeLayout(context);

		RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The display's width in either orientation. If the orientation is neither landscape nor
		// portrait, the params keep FILL_PARENT width and WRAP_CONTENT height instead of the fixed
		// 80 px height.
		if (((Activity) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bannerViewParams.width = windowManager.getDefaultDisplay().getWidth();
			bannerViewParams.height = height;
		} else if (((Activity) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bannerViewParams.width = windowManager.getDefaultDisplay().getWidth();
			bannerViewParams.height = height;
		}
		if (position == Constant.TOP) {
			bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bannerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		if (position == Constant.BOTTOM) {
			bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bannerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		closeView = new RelativeLayout(context);
		RelativeLayout.LayoutParams closeViewParams //
		= new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		// A 35 by 35 pixel close area; with only ALIGN_PARENT_RIGHT it sits in the banner's
		// top-right corner.
		closeViewParams.width = 35;
		closeViewParams.height = 35;

		closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		bannerView.addView(closeView, closeViewParams);

		// This instance's former overlay leaves the Activity before the new one is added.
		if (parentView != null) {
			((ViewGroup) parentView.getParent()).removeView(parentView);
		}
		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams //
		= new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		((Activity) context).addContentView(parentView, parentParams);
		// The overlay starts GONE; the first tick makes it visible only if a drawable loads.
		parentView.addView(bannerView, bannerViewParams);
		parentView.setVisibility(View.GONE);

		// Must run after the views are created, because the listeners are set on closeView and
		// bannerView.
		setClickListener();
	}

	/**
	 * Reacts to any message, whatever its what value: it shows the overlay and restarts the tick
	 * loop immediately.
	 */
	private Handler delayHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			parentView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(MSG_SHOW_AD);
		};
	};

	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds the instance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case MSG_SHOW_AD:

				// With a null or empty list nothing is drawn, but the message is still reposted,
				// so the loop keeps polling.
				if (bannerAppList != null && bannerAppList.size() > 0) {
					// An index that a former, longer list left past the end starts over.
					if (curIndex >= bannerAppList.size()) {
						curIndex = 0;
					}
					Drawable dw = ResourceLoader.getBitmapDrawable(bannerAppList.get(curIndex));

					if (dw == null) {
						parentView.setVisibility(View.GONE);
					} else {
						parentView.setVisibility(View.VISIBLE);
						bannerView.setBackgroundDrawable(dw);
					}
					curIndex++;
					if (curIndex == bannerAppList.size()) {
						curIndex = 0;
					}
				}
				// With timescale 5 this reposts every 5000 ms; the loop ends only when
				// removeMessages clears it.
				sendEmptyMessageDelayed(MSG_SHOW_AD, 1000 * timescale);
			}

		}
	};
}

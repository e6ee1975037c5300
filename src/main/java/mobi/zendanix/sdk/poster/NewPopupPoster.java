/*
 * Shows full-screen image ad dialogs over an Activity after a delay. It either cycles through all
 * popup apps on a repeating timer or shows one chosen or random app once. Both show methods reload
 * the app list, attach a hidden dim overlay through init, and post a delayed message. The cycling
 * form posts to handler, which shows the app at curIndex, advances the index and reposts itself
 * every timescale seconds until the Activity is finishing. The single form posts to delayHandler,
 * which shows the app at which. Accepting an ad starts a download in the app or through the browser.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;
import mobi.zendanix.sdk.view.ADDialog;

public class NewPopupPoster {
	private static NewPopupPoster instance = null;

	private static Context context;
	private static final int MSG_SHOW_AD = 0;

	private ADDialog dialog;
	private List<RApp> popupAppList;
	private RelativeLayout parentView;
	/**
	 * Seconds between ads in the cycling form; multiplied by 1000 when the next message is posted.
	 */
	private int timescale = Constant.POPUP_TIME;
	/**
	 * Static and shared by both forms. The single form sets it to the index after the ad it shows,
	 * so a later cycle continues from there.
	 */
	private static int curIndex = 0;
	private static boolean hasInit = false;
	private int downloadType = 0;
	private boolean autoOpenDownloadFile = false;


	private int delay = 0;
	/**
	 * Index read by delayHandler; a value of -1 passed to show asks for a random pick.
	 */
	private int which = -1;

	public static NewPopupPoster getInstance(Context context) {
		NewPopupPoster.context = context;
		if (instance == null) {
			instance = new NewPopupPoster();
		}
		return instance;
	}

	private NewPopupPoster() {
	}

	/**
	 * @see 每隔指定的时间顺序循环展示一个广告
	 * @param delay 首次延时（秒）
	 * @param downloadType 下载的方式：0.应用内下载；1.浏览器下载
	 * @param autoOpenDownloadFile 下载完成后是否自动打开
	 */
	public void show(int delay, int downloadType, boolean autoOpenDownloadFile) {
		/**开关**/
		if (Constant.POPUP_OPEN == 0) {
			return;
		}

		this.downloadType = downloadType;
		this.autoOpenDownloadFile = autoOpenDownloadFile;

		init();

		if (parentView.getVisibility() == View.VISIBLE) {
			parentView.setVisibility(View.GONE);
		}

		// For example, a delay of 3 shows the first ad 3000 ms later. Each later ad is posted by
		// handler itself; a running cycle is stopped first, so that each call starts the one cycle
		// over.
		handler.removeMessages(MSG_SHOW_AD);
		handler.sendEmptyMessageDelayed(MSG_SHOW_AD, delay * 1000);
	}

	/**
	 * @see 展示一个定时弹出广告
	 * @param delay 展示广告前的延时，单位：秒
	 * @param downloadType 下载的方式：0.应用内下载；1.浏览器下载
	 * @param which 展示的广告的下标，不指定（-1）为随机
	 */
	public void show(int delay, int downloadType, int which, boolean autoOpenDownloadFile) {
		this.downloadType = downloadType;
		this.delay = delay;
		this.which = which;
		this.autoOpenDownloadFile = autoOpenDownloadFile;
		/**开关**/
		if (Constant.POPUP_OPEN == 0) {
			return;
		}

		init();
		if (parentView.getVisibility() == View.VISIBLE) {
			parentView.setVisibility(View.GONE);
		}
		if (which == -1) {/**随机**/
			// Math.random() is below 1, so with 4 apps this yields an index from 0 to 3.
			this.which = (int) (Math.random() * popupAppList.size());
		}

		delayHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, delay * 1000);
		curIndex = this.which + 1 == popupAppList.size() ? 0 : this.which + 1;/**将定时广告看作顺序实现过程中，每个广告职责为查看下一个轮回广告，所以自增**/
	}

	// 初始化
	private void init() {
		popupAppList = RAppService.getPopupApps(context);

		// The former dim layer leaves its Activity first.
		if (parentView != null) {
			((ViewGroup) parentView.getParent()).removeView(parentView);
		}
		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((Activity)context).addContentView(parentView, parentParams);

		// Alpha 130 of 255 gives a semi-transparent black layer behind the ad dialog. The layer
		// starts hidden.
		parentView.setBackgroundColor(Color.argb(130, 0, 0, 0));
		parentView.setVisibility(View.GONE);
	}


	private void showPopupDialog(Drawable drawable,final RApp app) {
		// The overlay is shown before the dialog and hidden by either button, so it dims the
		// screen only while an ad is up.
		parentView.setVisibility(View.VISIBLE);
		dialog = new ADDialog(context);
		dialog.setDrawableImage(drawable);
		dialog.setCancelable(false);
		dialog.setPositiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentView.setVisibility(View.GONE);
				// A value of 0 downloads inside the app, 1 downloads through the browser, and any
				// other value only shows an error toast.
				if (downloadType == Constant.DOWNLOAD_BY_APP) {
					DownloadUtils.downloadByApp(context, app,autoOpenDownloadFile);
				} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
					DownloadUtils.downloadByBrowser(context, app);
				} else{
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
				System.out.println("NewPopupPoster-->安装体验");
			}
		});
		dialog.setNegitiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentView.setVisibility(View.GONE);
				System.out.println("NewPopupPoster-->跳过");
			}
		});

		dialog.show();
	}

	/**
	 * Bound to the Looper of the thread that calls getInstance. It shows one ad per message and
	 * does not repost. An index outside the list is logged instead of shown.
	 */
	private Handler delayHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Nothing is shown over an Activity that is finishing.
			if (null == popupAppList || popupAppList.size() <= 0 || ((Activity) context).isFinishing()) {
				return;
			}
			/**下标越界异常判断**/
			if (which >= 0 && which < popupAppList.size()) {
				Drawable drawable = ResourceLoader.getBitmapDrawable(popupAppList.get(which));
				showPopupDialog(drawable, popupAppList.get(which));	
			} else {
				Logs.e("下标越界", "下标越界异常！");
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				/*
				 * 数据为空，不再显示
				 */
				// The cycle ends once its Activity is finishing.
				if (null == popupAppList || popupAppList.size() <= 0 || ((Activity) context).isFinishing()) {
					break;
				}
				// An index that a former, longer list left past the end starts over.
				if (curIndex >= popupAppList.size()) {
					curIndex = 0;
				}

				// If the image fails to load, nothing is displayed, but the index still advances
				// and the timer keeps running.
				Drawable drawable = ResourceLoader.getBitmapDrawable(popupAppList.get(curIndex));
				if (drawable != null) {
					/**
					 * 若上一个dialog未消，先关闭上一个dialog
					 */
					if (dialog != null) {
						dialog.dismiss();
					}

					showPopupDialog(drawable, popupAppList.get(curIndex));	
				}

				curIndex++;
				// For example, with 3 apps, showing index 2 wraps curIndex back to 0.
				if (curIndex == popupAppList.size()) {
					curIndex = 0;
				}

				sendEmptyMessageDelayed(MSG_SHOW_AD, timescale * 1000);
				break;

			default:
				break;
			}
		}
	};
}

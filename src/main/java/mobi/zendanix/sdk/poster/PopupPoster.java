/*
 * Shows recommended apps as a full-screen, dimmed overlay that holds one centered image, with a
 * close area at its top-right corner. getInstance swaps in the caller's context. Each show call
 * builds new views through init, adds them to the window hidden, and schedules a message that
 * reveals the overlay with an app's image. The three-argument show cycles through the list through
 * adHandler every timescale seconds, while the four-argument show displays one chosen or random
 * app once through delayHandler. curIndex is kept one past the app on screen, which is how the
 * click listener finds the app to download.
 */
package mobi.zendanix.sdk.poster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;
import mobi.zendanix.sdk.utils.WindowUtil;

public class PopupPoster {
	/** DOC 上下文Context对象 */
	private static Context context;
	/** DOC 弹窗类型应用列表 */
	private List<RApp> popupAppList;
	/** DOC 父容器视图对象 */
	private RelativeLayout parentView;
	/** DOC 弹窗视图对象 */
	private RelativeLayout popupView;
	/** DOC 关闭按钮视图对象 */
	private RelativeLayout closeView;
	/** DOC 弹窗推荐间隔时间 */
	private int timescale = Constant.POPUP_TIME;
	/** DOC 弹窗提醒Iocn索引 */
	private static int curIndex = 0;
	/**
	 * Read by the popup click listener: 0 downloads through DownloadUtils.downloadByApp, 1 through
	 * the browser, and any other value shows an error toast.
	 */
	private int downloadType = 0;
	private boolean autoOpenDownloadFile = false;
	/**
	 * The app index for the four-argument show, where -1 means pick one at random; it is set
	 * before the on/off check, so it changes even when popups are disabled.
	 */
	private int which = -1;

	/** DOC 消息类型常量 */
	private static final int MSG_SHOW_AD = 0;
	
	private static boolean hasInit = false;
	
	private static PopupPoster instance = null;

	/**
	 * 延时显示广告图标
	 */
	private Handler delayHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Checks which against the list the latest init loaded; an out-of-range index only
			// logs an error, and the overlay stays hidden as init left it.
			if (popupAppList != null && popupAppList.size() > 0) {
				if (which >= 0 && which < popupAppList.size()) {
					parentView.setVisibility(View.VISIBLE);
					popupView.setBackgroundDrawable(ResourceLoader
							.getBitmapDrawable(popupAppList.get(which)));
				} else {
					Logs.e("下标越界", "下标越界异常！");
				}
			}
			Log.i("popupPoster", "delayHandler");
		}
	};

	/**
	 * DOC 消息对象
	 */
	private Handler adHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				// 当提醒列表不为空时进行
				if (popupAppList != null && popupAppList.size() > 0) {
					// An index that a former, longer list left past the end starts over.
					if (curIndex >= popupAppList.size()) {
						curIndex = 0;
					}
					// A null image hides the overlay for this round, but the index still advances
					// and the next round is still scheduled, so an app without an image does not
					// stop the cycle.
					Drawable background = ResourceLoader
							.getBitmapDrawable(popupAppList.get(curIndex));
					if (background == null) {
						parentView.setVisibility(View.GONE);
					} else {
						parentView.setVisibility(View.VISIBLE);
						popupView.setBackgroundDrawable(background);
						Log.i("popupPoster", "adHandler");
					}

					// After this step curIndex is one past the shown app, or 0 when the last app
					// was shown, and the click listener steps back from it.
					curIndex++;
					if (curIndex == popupAppList.size()) {
						curIndex = 0;
					}
					// 主动发送新消息
					this.sendEmptyMessageDelayed(MSG_SHOW_AD, timescale * 1000);
				}
				break;
			}
		}

	};

	private PopupPoster() {
		super();
	}

	/**
	 * DOC 对于PopupPoster对象的获取
	 * 
	 * @param context
	 *            上下文对象
	 */
	public static PopupPoster getInstance(Context context) {
		// Replaces the context on every call, even when the instance already exists.
		PopupPoster.context = context;
		if (instance == null) {
			instance = new PopupPoster();
		}
		return instance;
	}

	/**
	 * DOC 展示广告的接口对象
	 * 
	 * @param delay
	 *            触发显示广告的延迟时间（秒）
	 * @param downloadType
	 *            下载类型:1为浏览器下载或0为直接下载
	 */
	public void show(int delay, int downloadType,
			boolean autoOpenDownloadFile) {
		// 判断是否开启了弹窗功能
		if (Constant.POPUP_OPEN != 0) {
			this.downloadType = downloadType;
			this.autoOpenDownloadFile = autoOpenDownloadFile;
			// init replaces the list and all three view fields and puts a new overlay in the
			// window in place of the former one on every call.
			init();

			// 如果父容器正处于显示状态则关闭继续显示
			if (View.VISIBLE == parentView.getVisibility()) {
				parentView.setVisibility(View.GONE);
			}
			// adHandler keeps re-posting itself; a running cycle is stopped first, so that each call
			// starts the one cycle over.
			adHandler.removeMessages(MSG_SHOW_AD);
			adHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, delay * 1000);
		}
	}

	/**
	 * DOC 展示广告的接口对象
	 * 
	 * @param delay
	 *            触发显示广告的延迟时间（秒），-1为使用默认间隔时间
	 * @param downloadType
	 *            下载类型:1为浏览器下载或0为直接下载
	 * @param which 显示那一条广告，从0开始计数，-1为随机广告
	 */
	public void show(int delay, int downloadType, int which,
			boolean autoOpenDownloadFile) {
		this.downloadType = downloadType;
		this.which = which;
		this.autoOpenDownloadFile = autoOpenDownloadFile;
		// 判断是否开启了弹窗功能
		if (Constant.POPUP_OPEN != 0) {
			init();
			// 如果父容器正处于显示状态则关闭继续显示
			if (View.VISIBLE == parentView.getVisibility()) {
				parentView.setVisibility(View.GONE);
			}
			if(which == -1){
				// Math.random is below 1, so with five apps the product is below 5 and the cast
				// gives 0 to 4.
				this.which = (int) (Math.random()*popupAppList.size());
			}
			// -1 falls back to timescale, the POPUP_TIME interval.
			if (delay == -1) {
				delayHandler.sendEmptyMessageDelayed(MSG_SHOW_AD,
						timescale * 1000);
			} else {
				delayHandler.sendEmptyMessageDelayed(MSG_SHOW_AD,
						delay * 1000);
			}
			// Puts curIndex one past the chosen app, because the click listener steps back by one;
			// for which 4 with five apps, curIndex wraps to 0, the listener downloads app 4 and a
			// running cycle goes on with app 0.
			curIndex = this.which + 1 == popupAppList.size() ? 0 : this.which + 1;
		}
	}

	/**
	 * DOC 广告点击效果的设置
	 */
	private void setClickListener() {
		closeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				parentView.setVisibility(View.GONE);

				WindowUtil.removeView(context, parentView);
			}
		});
		popupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int downloadIndex = 0;
				// Steps back from curIndex to the app on screen; 0 means the cycle wrapped, so the
				// last app in the list was shown.
				if (curIndex == 0) {
					downloadIndex = popupAppList.size() - 1;
				} else {
					downloadIndex = curIndex - 1;
				}
				System.out.println("popupView::downloadIndex-->"
						+ downloadIndex);
				RApp app = popupAppList.get(downloadIndex);
				// The overlay is hidden and taken off the window before the download starts.
				parentView.setVisibility(View.GONE);
				WindowUtil.removeView(context, parentView);
				// 根据下载类型下载内容
				if (downloadType == Constant.DOWNLOAD_BY_APP) {
					DownloadUtils.downloadByApp(context, app,
							autoOpenDownloadFile);
				} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
					DownloadUtils.downloadByBrowser(context, app);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The empty listener makes the dimmed backdrop clickable, so taps outside the popup are
		// consumed there instead of closing it.
		parentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	/**
	 * DOC 对于PopupPoster对象基本数据的初始化
	 */
	private void init() {
		popupAppList = RAppService.getPopupApps(context);
		popupView = new RelativeLayout(context);

		RelativeLayout.LayoutParams mPopupParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The popup image has a fixed pixel size and is centered in the backdrop, with an 80 by 80
		// close area aligned to its right edge.
		mPopupParams.width = 430;
		mPopupParams.height = 480;
		mPopupParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		closeView = new RelativeLayout(context);
		RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mCloseParams.width = 80;
		mCloseParams.height = 80;
		mCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		popupView.addView(closeView, mCloseParams);

		// The former overlay, if still in the window, leaves it first.
		if (parentView != null && parentView.getParent() != null) {
			WindowUtil.removeView(context, parentView);
		}
		parentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams mAdParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The backdrop is attached to the window at once, then filled and hidden until a handler
		// shows it.
		WindowUtil.addView(context, parentView);
		Log.i("popupPoster", "addView");

		// An alpha of 175 out of 255 gives a translucent black tint over the screen.
		int alpha = 175;
		parentView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		parentView.addView(popupView, mPopupParams);

		parentView.setVisibility(View.GONE);

		// The listeners are attached only after the views exist, because they read the view
		// fields.
		setClickListener();
	}

}

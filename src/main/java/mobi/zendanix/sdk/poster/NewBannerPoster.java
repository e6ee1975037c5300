/*
 * Builds a rotating image banner over an Activity's content and controls whether it is visible.
 * getInstance stores the context statically and returns a fresh object. show or showOnce then
 * calls init, which loads the banner apps and turns each loadable image into a slide through
 * addSlideShow. init also sets the slide animations with chooseDirection and attaches the layout,
 * after which the flipper is started. hide and reapear only toggle the flipper's visibility and do
 * nothing until init has built it. Each slide starts a download on tap, and its close box hides
 * the banner and may schedule delayHandler to show it again.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

/**
 * <p>
 * Description:[banner广告]
 * </p>
 */
public class NewBannerPoster {

    private static NewBannerPoster instance = null;

    /**
     * Static, so all instances share the context from the most recent getInstance call. init and
     * the layout code cast it to Activity, so it must be one.
     */
    private static Context context;

    private List<RApp> bannerAppList;

    /**
     * Stays null until init receives at least one banner app. The public methods check it before
     * use, so when there is no data they do nothing.
     */
    private ViewFlipper flipper;
    private RelativeLayout parentView;
    private RelativeLayout flipperView;
    /**
     * Reassigned for every slide in addSlideShow, so after init it refers to the close box of the
     * last slide added.
     */
    private RelativeLayout closeView;

    /**
     * On tap, 0 downloads inside the app, 1 downloads through the browser, and any other value
     * shows an error toast. showOnce never sets it, so that path keeps 0.
     */
    private int downloadType = 0;
    private boolean autoOpenDownloadFile = true;

    /**
     * Used for both the outer container and every slide's image area, so the banner and its slides
     * always have the same pixel height.
     */
    private int height = 80;// 单位：像素,代表包含广告图片和关闭按钮条幅的高度

    /* 纵向 */
    public static final int TO_UP = 1;
    public static final int TO_DOWN = 2;
    /* 横向 */
    public static final int TO_LEFT = 3;
    public static final int TO_RIGHT = 4;

    /**
     * Multiplied by 1000 for setFlipInterval; for example, 5 becomes a 5000 ms period between
     * slides.
     */
    private int timescale = Constant.BANNER_TIMESCALE;//单位：秒
    /**
     * A closed banner comes back after this many seconds. A value of zero or less disables the
     * return.
     */
    private int reappearTime = Constant.BANNER_REAPPEAR_TIME;//单位：秒

    /**
     * Static and never set back to false in this class, so once any instance has used showOnce, no
     * close box schedules a reappearance afterwards.
     */
    private static boolean showOnce = false;


    // 每次调用都创建新的实例
    public static NewBannerPoster getInstance(Context context) {
        NewBannerPoster.context = context;
        // Unlike the other posters, this makes a new object on every call, so fields such as
        // flipper and the download settings start from their defaults each time.
        instance = new NewBannerPoster();
        return instance;
    }

    private NewBannerPoster() {
    }
    /*
     @see 展示banner广告
     @param position banner展示的位置。1表示上，0表示下
     @param animationDirection 动画方向
     */
    public void show(int position, int downloadType, int animationDirection, boolean autoOpenDownloadFile) {
        this.downloadType = downloadType;
        this.autoOpenDownloadFile = autoOpenDownloadFile;
        /**开关**/
        if (Constant.BANNER_OPEN == 0) {
            System.out.println("NewBannerPoster-->开关关闭");
        } else {
            // Each init call that gets apps builds a new flipper and puts a new full-screen
            // container in place of this instance's former one.
            init(position, animationDirection);
            System.out.println("NewBannerPoster-->初始化成功");
            // init leaves flipper null when no app is returned, so nothing is made visible or
            // started in that case.
            if (flipper != null) {
                flipper.setVisibility(View.VISIBLE);
                flipper.startFlipping();
            }
        }
    }

    /**
     * 展示一次banner广告
     */
    public void showOnce(int position, int animationDirection, boolean autoOpenDownloadFile) {
        // Proceeds only on an instance that has not built its flipper yet, so a second call on the
        // same object does nothing.
        if (flipper == null) {
            this.autoOpenDownloadFile = autoOpenDownloadFile;
            // Set before the on/off switch is checked, so it blocks the close-button reappearance
            // even when the banner is switched off.
            showOnce = true;
            if (Constant.BANNER_OPEN != 0) {
                init(position, animationDirection);
                if (flipper != null) {
                    flipper.startFlipping();
                }
            }
        }
    }

    /**
     * 隐藏banner
     */
    public void hide() {
        if (flipper != null) {
            flipper.setVisibility(View.GONE);
        }
    }

    /**
     * banner重新显示
     */
    public void reapear() {
        if (flipper != null) {
            flipper.setVisibility(View.VISIBLE);
        }
    }

    // 初始化banner
    private void init(int position, int animationDirection) {
        // A null or empty result takes the first branch and only logs, leaving every view field
        // null.
        bannerAppList = RAppService.getBannerApps(context);

        if (bannerAppList == null || bannerAppList.size() == 0) {
            Logs.d("NewBannerPoster", "no data!");
        } else {
            flipper = new ViewFlipper(context);
            Drawable drawable;
            for (RApp app : bannerAppList) {
                Logs.d("NewBannerPoster", app.getName());
                drawable = ResourceLoader.getBitmapDrawable(app);
                // Apps whose image cannot be loaded get no slide. If no image loads, the flipper
                // is still attached but has no children to show.
                if (drawable != null) {
                    addSlideShow(drawable, app);
                }
            }
            // 指定动画的方向
            chooseDirection(animationDirection);

            // 最外层容器
            flipperView = new RelativeLayout(context);
            RelativeLayout.LayoutParams flipperViewParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Landscape and portrait both take the display width, as the slides do. Any other
            // orientation keeps MATCH_PARENT width and WRAP_CONTENT height.
            if (((Activity) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                flipperViewParams.width = windowManager.getDefaultDisplay().getWidth();
                flipperViewParams.height = height;
            } else if (((Activity) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                flipperViewParams.width = windowManager.getDefaultDisplay().getWidth();
                flipperViewParams.height = height;
            }
            // A position of 1 pins the banner to the top and 0 pins it to the bottom, both
            // centered horizontally. Other values add no rule, so RelativeLayout places it at the
            // top-left.
            if (position == Constant.TOP) {
                flipperViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                flipperViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

            if (position == Constant.BOTTOM) {
                flipperViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                flipperViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

            // 透明容器
            // The former container, with its flipper, leaves the Activity first.
            if (parentView != null) {
                ((ViewGroup) parentView.getParent()).removeView(parentView);
            }
            parentView = new RelativeLayout(context);
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            ((Activity) context).addContentView(parentView, parentParams);

            // The full-screen transparent parentView is attached to the Activity first, then the
            // sized flipperView goes inside it, and the flipper goes inside that.
            parentView.addView(flipperView, flipperViewParams);
            flipperView.addView(flipper);//将flipper添加到最外层容器中
        }
    }

    // 装入banner广告
    private void addSlideShow(Drawable drawable, final RApp app) {
        // Builds one slide. mainView holds imageLayout, which shows the app image as its
        // background and carries a 35 by 35 pixel close box on its right edge.
        RelativeLayout mainView = new RelativeLayout(context);/* **最外层容器** */
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainView.setLayoutParams(params);

        RelativeLayout imageLayout = new RelativeLayout(context);/* **广告图片容器** */
        LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The slide always takes the display width, whatever the orientation, while its height is
        // the shared height field.
        imageLayoutParams.width = windowManager.getDefaultDisplay().getWidth();
        imageLayoutParams.height = height;
        imageLayout.setBackgroundDrawable(drawable);
        imageLayout.setLayoutParams(imageLayoutParams);
        // The listener captures this slide's app but reads downloadType and autoOpenDownloadFile
        // when tapped, so it uses the settings current at that moment.
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadType == Constant.DOWNLOAD_BY_APP) {
                    DownloadUtils.downloadByApp(context, app, autoOpenDownloadFile);
                } else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
                    DownloadUtils.downloadByBrowser(context, app);
                } else {
                    Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

        closeView = new RelativeLayout(context);/* **关闭按钮容器** */
        RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeViewParams.width = 35;
        closeViewParams.height = 35;
        closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The close box sits inside the clickable image area and has its own listener, so a tap on
        // it runs that listener rather than starting a download.
        imageLayout.addView(closeView, closeViewParams);

        mainView.addView(imageLayout);

        flipper.addView(mainView);
        // Set again for every slide with the same value; the period is the same whichever call
        // comes last.
        flipper.setFlipInterval(timescale * 1000);

        // 关闭按钮监听器
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the whole flipper, not just this slide.
                flipper.setVisibility(View.GONE);
                if (reappearTime > 0 && !showOnce) {
                    Logs.d("BannerParameters", "NewBannerDelayTime-->" + reappearTime);
                    // For example, a reappearTime of 30 posts an empty message 30000 ms later, and
                    // delayHandler then makes the flipper visible again.
                    delayHandler.sendEmptyMessageDelayed(0, reappearTime * 1000);
                }
            }
        });
    }

    // 动画方向
    private void chooseDirection(int animationDirection) {
        // Offsets are fractions of the parent's size. For TO_UP the incoming slide starts one
        // parent height below (1.0), and the outgoing slide ends one height above (-1.0). The
        // other cases mirror this on the vertical or horizontal axis. Every animation lasts 1000
        // ms.
        switch (animationDirection) {
            // 由下至上
            case TO_UP:
                Animation inAnimation_UP = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                inAnimation_UP.setDuration(1000);
                flipper.setInAnimation(inAnimation_UP);

                Animation outAnimation_UP = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
                outAnimation_UP.setDuration(1000);
                flipper.setOutAnimation(outAnimation_UP);
                break;
            // 由上至下
            case TO_DOWN:
                Animation inAnimation_DOWN = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                inAnimation_DOWN.setDuration(1000);
                flipper.setInAnimation(inAnimation_DOWN);

                Animation outAnimation_DOWN = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
                outAnimation_DOWN.setDuration(1000);
                flipper.setOutAnimation(outAnimation_DOWN);
                break;
            // 由右至左
            case TO_LEFT:
                Animation inAnimation_LEFT = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                inAnimation_LEFT.setDuration(1000);
                flipper.setInAnimation(inAnimation_LEFT);

                Animation outAnimation_LEFT = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                outAnimation_LEFT.setDuration(1000);
                flipper.setOutAnimation(outAnimation_LEFT);
                break;
            // 由左至右
            case TO_RIGHT:
                Animation inAnimation_RIGHT = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                inAnimation_RIGHT.setDuration(1000);
                flipper.setInAnimation(inAnimation_RIGHT);

                Animation outAnimation_RIGHT = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                outAnimation_RIGHT.setDuration(1000);
                flipper.setOutAnimation(outAnimation_RIGHT);
                break;
            // Unknown directions set no animations, so slides switch without movement.
            default:
                break;
        }
    }

    /**
     * Created while the object is constructed, so it binds to the Looper of the thread that calls
     * getInstance, which must have one. It ignores the message content and only makes the flipper
     * visible.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            flipper.setVisibility(View.VISIBLE);
        }
    };
}

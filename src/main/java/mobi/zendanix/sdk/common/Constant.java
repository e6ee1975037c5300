/*
 * Holds SDK-wide settings as static fields. The finals are server addresses, JSON request bodies,
 * content types and storage paths. The mutable ints tune the posters: BannerPoster.show draws only
 * when BANNER_OPEN is nonzero, and ExitPoster.show goes straight to a plain dialog when EXIT_OPEN
 * is 0.
 */
package mobi.zendanix.sdk.common;

import android.os.Environment;

public class Constant {

	public static final String CLEAT_LIST = "clear list";
	/**
	 * The posters compare their downloadType argument with these two values to pick
	 * DownloadUtils.downloadByApp or downloadByBrowser; any other value only shows an error toast.
	 */
	public static final int DOWNLOAD_BY_APP = 0;
	public static final int DOWNLOAD_BY_BROSWER = 1;

	public static final String BROADCAST = "mobi.zendanix.SDK.RAppService";

	public static final String ServerInfoUrl = "http://sdk-host.example:8000/s/?q="
			+ "client/taxonomy_term/selectNodes.json";

	/**
	 * JSON request bodies that differ only in tid (1 here, 2 below), both with paging turned off.
	 */
	public static final String GonglueId = "{\"tid\":\"1\",\"pager\":false}";

	public static final String RecommendAppId = "{\"tid\":\"2\",\"pager\":false}";

	public static final String DOWNLOAD_FINISH_ACTION = "download_finish";

	public static final String JsonContentType = "application/json";
	public static final String XmlContentType = "application/xml";

	public static final String tupianConfig = "conf.xml";

	// 设备默认宽，高
	public static final String WIDTH = "Width";
	public static final String HEIGHT = "Height";

	/**
	 * Mutable defaults in pixels, shared by every reader because the fields are static.
	 */
	public static int mDeviceWidth = 800;
	public static int mDeviceHeight = 600;

	// 应用的存放地址
	public static final String SdcardAbsPath = Environment//
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * SdcardAbsPath is read once, when this class is first initialized, so this and the paths
	 * below are fixed strings from then on.
	 */
	public static final String AppDataPath = SdcardAbsPath + "/19meng";
	// 海报存放路径
	public static final String PosterDirectory = AppDataPath + "/poster";
	public static final String DownloadingPath = AppDataPath + "/downloading.png";

	// 服务器资源文件路径的默认前缀
	public static final String ServerFilePrefix = "public://";

	public static final String ServerFileDefaultUrl = "http://sdk-host.example:8000/s/sites/default/files/";

	/**
	 * Built by appending a style subpath to ServerFileDefaultUrl, so changing the file URL moves
	 * the image URL with it.
	 */
	public static final String ServerImageDefaultUrl = ServerFileDefaultUrl + "styles/large/public/";

	public static final String RecommendAppDirectoryName = "recommendApp";

	// 竖屏:0 横屏:1 上:1 下:0
	public static final int SCREEN_ORIENTATION_VERTICAL = 0;
	public static final int SCREEN_ORIENTATION_HERIZONTAL = 1;

	/**
	 * BannerPoster compares its position argument with TOP and BOTTOM; a value that matches
	 * neither adds no vertical alignment rule.
	 */
	public static final int TOP = 1;
	public static final int BOTTOM = 0;

	/**
	 * From here on the fields are non-final, so they can be changed at runtime; BannerPoster
	 * copies the banner timings when it is constructed, and later changes do not reach an instance
	 * that already exists.
	 */
	// 是否可以显示Banner海报:1 显示:0 不显示
	public static int BANNER_OPEN = 1;
	// Banner位置:TOP=1,BOTTOM=0
	public static int BANNER_POSITION = 0;

	// 是否显示弹出海报:1 显示:0 不显示
	public static int POPUP_OPEN = 1;
	// 是否显示退出海报:1 显示:0 不显示
	public static int EXIT_OPEN = 1;
	// 是否显示通知海报:1 显示:0 不显示
	public static int NOTIIFICATION_OPEN = 1;

	// Banner海报间隔时间(单位：秒)
	public static int BANNER_TIMESCALE = 5;
	// Banner海报重复出现时间:(单位：秒)
	public static int BANNER_REAPPEAR_TIME = 10;
	// 弹出海报使用时间
	public static int POPUP_TIME = 10;
	// 通知推送周期
	public static int NOTIIFICATION_CYCLE = 1440;
	// 指定通知推送时刻
	public static String NOTIIFICATION_TIMING = "20:30";

}

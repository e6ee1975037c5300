/*
 * Adds a RelativeLayout as a full-screen system-alert window over other apps through the
 * application's WindowManager, and removes it again. Callers must pass removeView the same layout
 * instance they passed to addView.
 */
package mobi.zendanix.sdk.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class WindowUtil {

	public static void addView(Context context,RelativeLayout r){
		WindowManager winManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// This window type needs the SYSTEM_ALERT_WINDOW permission; without it, addView throws.
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.format = PixelFormat.RGBA_8888;
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		Log.i("popupPoster","windowUtil");
		winManager.addView(r, lp);
		Log.i("popupPoster","windowUtil-addView");
	}
	
	public static void removeView(Context context,RelativeLayout r){
		WindowManager winManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		winManager.removeView(r);
	}
}

/*
 * Shows one floating image at window position 0,0 as a phone-type overlay and removes it when it
 * is tapped. The static layout field is replaced on each addView call, so it refers only to the
 * most recent overlay.
 */
package mobi.zendanix.sdk.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**********************************
 * 这个是关于 x y绝对定位的悬浮框
 *******************************************/

public class WindowUtil1 {
	
	static RelativeLayout layout;

	public static void addView(final Context context) {
		WindowManager winManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.type = WindowManager.LayoutParams.TYPE_PHONE;
		lp.format = PixelFormat.RGBA_8888;
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layout = new RelativeLayout(context);
		layout.setVisibility(View.VISIBLE);
		ImageView im = new ImageView(context);
		im.setImageDrawable(context.getResources().getDrawable(R.drawable_star));
		im.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap removes the image's own parent, which is the layout it was added to, so
				// each overlay removes itself no matter which layout the static field currently
				// holds.
				removeView(context, (RelativeLayout) v.getParent());
			}
		});
		layout.addView(im);
		winManager.addView(layout, lp);
	}
	
	/**
	 * r must be a view previously added through this WindowManager; otherwise removeView throws.
	 */
	public static void removeView(Context context,RelativeLayout r){
		WindowManager winManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		winManager.removeView(r);
	}
}

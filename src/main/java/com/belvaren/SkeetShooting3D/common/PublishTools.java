/*
 * Sizes the banner placeholder in the current layout to the full screen width and to a height
 * scaled by a 50-to-320 ratio. Both methods need the Activity's content view to contain
 * bannerPlaceholder as a LinearLayout; otherwise findViewById returns null or the cast fails.
 */
package com.belvaren.SkeetShooting3D.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.belvaren.SkeetShooting3D.playgame.R;

public class PublishTools
{
	@SuppressWarnings("deprecation")
	public static void setupAdHolder(Activity root)
	{
		// get ad container reference
		LinearLayout adHolder = (LinearLayout)root.findViewById(R.id.bannerPlaceholder);

		// get screen logical size
		DisplayMetrics metrics = root.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;

		// calculate banner height for the best resolution
		int height = (int)Math.round(50 * (metrics.widthPixels) / 320.0);

		// set size
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		adHolder.setLayoutParams(layoutParams);

		// force relayout
		adHolder.requestLayout();
	}
	
	public static void setupUnityHolder(Activity root)
	{
		// get ad container reference
		LinearLayout adHolder = (LinearLayout)root.findViewById(R.id.bannerPlaceholder);

		// get screen logical size
		DisplayMetrics metrics = root.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;

		// calculate banner height for the best resolution
		int height = (int)Math.round(50 * (metrics.widthPixels) / 320.0);

		// set size
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adHolder.getLayoutParams());
		layoutParams.width = width;
		layoutParams.height = height;
		adHolder.setLayoutParams(layoutParams);

		// force relayout
		adHolder.requestLayout();
	}
}

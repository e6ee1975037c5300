/*
 * Stand-in for the com.am.adlib ad service (an outside library, not rebuilt). Only what the game
 * calls: Ad.gz(activity).gz(layoutId) gives the activity that layout as its content view and hands
 * back the AdWebView that the activity resumes and destroys.
 */
package com.am.adlib;

import android.app.Activity;

public class Ad {

	private final Activity mActivity;

	private Ad(Activity activity) {
		mActivity = activity;
	}

	public static Ad gz(Activity activity) {
		return new Ad(activity);
	}

	public AdWebView gz(int layoutId) {
		mActivity.setContentView(layoutId);
		return new AdWebView(mActivity);
	}
}

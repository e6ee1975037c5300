/*
 * Stand-in for the com.am.adlib ad view (an outside library, not rebuilt). It shows no ads; it
 * only logs the resume (nL) and destroy (Ay) calls the activities make.
 */
package com.am.adlib;

import android.app.Activity;
import android.util.Log;

public class AdWebView {

	private static final String TAG = "AdWebView";

	private final String mOwner;

	AdWebView(Activity activity) {
		mOwner = activity.getClass().getSimpleName();
	}

	public void nL() {
		Log.d(TAG, "resumed in " + mOwner);
	}

	public void Ay() {
		Log.d(TAG, "destroyed in " + mOwner);
	}
}

/*
 * Stand-in for the com.am.adlib focus service (an outside library, not rebuilt): the Service the
 * activities bind while they are started. It does nothing but accept the binding.
 */
package com.am.adlib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class FocusService extends Service {

	private final IBinder mBinder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}

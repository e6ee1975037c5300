package com.belvaren.SkeetShooting3D.activity;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.am.adlib.Ad;
import com.am.adlib.AdWebView;
import com.am.adlib.FocusService;
import com.belvaren.SkeetShooting3D.common.PublishTools;
import com.belvaren.SkeetShooting3D.data.SettingsStorage;
import com.belvaren.SkeetShooting3D.playgame.UnityPlayerProxyActivity;

import mobi.zendanix.test.sdk.R;

public class ModeSelectionActivity extends Activity {

	private SettingsStorage mStorage;
	private AdWebView adWebView;

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder localbinder) {
		}

		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		adWebView = Ad.gz(this).gz(R.layout.activity_main);
		PublishTools.setupAdHolder(this);
		mStorage = new SettingsStorage(this);

		// Show the results screen when the skip flag is set
		if (mStorage.getSkipUnityFlag()) {
			mStorage.setSkipUnityFlag(false);
			Intent results = new Intent(this, ResultActivity.class);
			startActivity(results);			
		}
	}

	public void startSingle(View v) {
        // single shooting
        mStorage.setGameMode(0);
		startPlayer();
	}

	public void startDouble(View v) {
        // double shooting
        mStorage.setGameMode(1);
        startPlayer();
	}

	private void startPlayer() {
		Intent gameActivityIntent = new Intent(this,
				UnityPlayerProxyActivity.class);
		startActivity(gameActivityIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adWebView != null) {
			adWebView.nL();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 绑定focus service
		Intent intent = new Intent(this, FocusService.class);
		bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(mConnection);
	}

	@Override
	protected void onDestroy() {
		if (adWebView != null) {
			adWebView.Ay();
			adWebView = null;
		}
		super.onDestroy();
	}

}

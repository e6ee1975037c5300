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
import android.widget.SeekBar;
import android.widget.Spinner;

import com.am.adlib.Ad;
import com.am.adlib.AdWebView;
import com.am.adlib.FocusService;
import com.belvaren.SkeetShooting3D.common.PublishTools;
import com.belvaren.SkeetShooting3D.data.SettingsStorage;

import mobi.zendanix.test.sdk.R;

public class OptionsActivity extends Activity {

	private SettingsStorage mStorage;
	
	private SeekBar mSoundLevel;
	private Spinner mQualityLevel; 
	private AdWebView adWebView;
	
	private boolean mIsReady;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder localbinder) {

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
		adWebView = Ad.gz(this).gz(R.layout.zendanix_notification_for_recommend_app);
		PublishTools.setupAdHolder(this);
        mSoundLevel = (SeekBar)findViewById(com.belvaren.SkeetShooting3D.playgame.R.id.options_selected_soundlevel);
        mQualityLevel = (Spinner)findViewById(com.belvaren.SkeetShooting3D.playgame.R.id.options_selected_quality);

        mStorage = new SettingsStorage(this);
        
        loadSettings();
        
        mIsReady = true;
    }
    
    private void loadSettings() {
    	mQualityLevel.setSelection(mStorage.getQualityLevel());
    	mSoundLevel.setProgress(mStorage.getSoundlevel());
    }
    
    public void saveSettings(View v) {
    	if (mIsReady) {
    		mStorage.setQualityLevel(mQualityLevel.getSelectedItemPosition());
    		mStorage.setSoundLevel(mSoundLevel.getProgress());
    	}
    	finish();
    }

    @Override
	protected void onPause() {
		super.onPause();
		if (mIsReady) {
    		mStorage.setQualityLevel(mQualityLevel.getSelectedItemPosition());
    		mStorage.setSoundLevel(mSoundLevel.getProgress());			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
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

	@Override
	protected void onResume() {
		super.onResume();
		if (adWebView != null) {
			adWebView.nL();
		}
	}
}

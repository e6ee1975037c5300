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
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.belvaren.SkeetShooting3D.common.DialogBuilder;
import com.belvaren.SkeetShooting3D.common.PublishTools;
import com.belvaren.SkeetShooting3D.data.SettingsStorage;

import mobi.zendanix.test.sdk.R;

public class StartActivity extends Activity {
	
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
		adWebView = Ad.gz(this).gz(R.layout.zendanix_recommend_app_list_item);
		PublishTools.setupAdHolder(this);
        // Clear unity skip flag
        SettingsStorage store = new SettingsStorage(this);
        store.setSkipUnityFlag(false);
    }
    
    public void playHard(View v) {
    	Intent modes = new Intent(this, ModeSelectionActivity.class);
    	startActivity(modes);
    }
    
    public void openOptions(View v) {
    	Intent options = new Intent(this, OptionsActivity.class);
    	startActivity(options);
    }

    public void openHelp(View v) {
		String title = getString(com.belvaren.SkeetShooting3D.playgame.R.string.start_help_title);
		String message = getString(com.belvaren.SkeetShooting3D.playgame.R.string.start_help_content);
		DialogBuilder.showMessageDialog(getString(android.R.string.ok), this, title,message, null);    	
    }

    public void openScoreboards(View v) {
        Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
        startActivity(intent);
    }

    public void exit(View v) {
        moveTaskToBack(true);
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

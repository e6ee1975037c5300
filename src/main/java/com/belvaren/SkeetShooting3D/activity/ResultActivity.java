package com.belvaren.SkeetShooting3D.activity;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.am.adlib.Ad;
import com.am.adlib.AdWebView;
import com.am.adlib.FocusService;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.belvaren.SkeetShooting3D.common.ProgressView;
import com.belvaren.SkeetShooting3D.common.PublishTools;
import com.belvaren.SkeetShooting3D.data.SettingsStorage;

import mobi.zendanix.test.sdk.R;

public class ResultActivity extends Activity implements OnScoreSubmitObserver {
	
	// Configs for mode computations
	final int clayMaxSingle = 10; 	// Max target clays per single shooting
	final int ammoMaxSingle = 32; 	// Max allowed ammo to utilize per single shooting
	final int clayMaxDouble = 20; 	// Max target clays per double shooting
	final int ammoMaxDouble = 64; 	// Max allowed ammo to utilize per double shooting
	
	private int mAmmoCount;
	private int mPointsCount;
	private int mClayCount;
	private TextView mPointsLabel;
	private TextView mDetailsLabel;
	private ProgressView mProgress;
	private TextView mScoreloopStatus;
	
	private AdWebView adWebView;
	
	private SettingsStorage mStorage;
	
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
		adWebView = Ad.gz(this).gz(R.layout.zendanix_recommend_app_list);
		PublishTools.setupAdHolder(this);
        // Obtain statistics from storage
        mStorage = new SettingsStorage(this);
        mAmmoCount = mStorage.getAmmoCount();
        mPointsCount = mStorage.getPointsCount();
        mClayCount = mStorage.getClayCount();
        
        // Bind UI elements
        mPointsLabel = (TextView)findViewById(com.belvaren.SkeetShooting3D.playgame.R.id.result_pointslabel);
        mDetailsLabel = (TextView)findViewById(com.belvaren.SkeetShooting3D.playgame.R.id.result_details);
        mProgress = (ProgressView)findViewById(com.belvaren.SkeetShooting3D.playgame.R.id.result_progress);
        mScoreloopStatus = (TextView)findViewById(com.belvaren.SkeetShooting3D.playgame.R.id.result_scoreloopstatus);

        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
        prepareUI();
    }
    
    private void prepareUI() {
    	// Prepare data for UI
    	int points = mPointsCount * 100; 	// Each clay gives 100 points
    	int scrap = mAmmoCount * 5;		// Each ammo gives 5 points
    	
    	// No negative bonus for the remaining ammo
    	if (scrap < 0) {
    		scrap = 0;
    	}
    	// If there's nothing shot, no bonus for the remaining ammo
    	if (mPointsCount == 0) {
    		scrap = 0;
    	}
    	
    	int rest = getMaxPoints() - (points + scrap);
    	int sum = points + scrap + rest;
    	
    	int percentPoints = points * 100 / sum;
    	int percentScrap = scrap * 100 / sum;
    	mProgress.setData(percentPoints, percentScrap);
    
    	if (isGameAbandoned()) {
	    	mDetailsLabel.setText(getString(com.belvaren.SkeetShooting3D.playgame.R.string.result_statusbad));
	    	mPointsLabel.setText(getString(com.belvaren.SkeetShooting3D.playgame.R.string.result_titlebad));
	    	mScoreloopStatus.setText(getString(com.belvaren.SkeetShooting3D.playgame.R.string.result_scores_denied));
    	}
    	else {
    		mDetailsLabel.setText(getString(com.belvaren.SkeetShooting3D.playgame.R.string.result_statusgood));
    		mPointsLabel.setText("" + (points + scrap));
    		ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(points + scrap), Integer.valueOf(mStorage.getGameMode()));
    		mScoreloopStatus.setText(getString(com.belvaren.SkeetShooting3D.playgame.R.string.result_scores_working));
    		
    	}
    }
    
    private boolean isGameAbandoned() {
    	return ((mClayCount > 0) && (mAmmoCount > 0));
    }
    
    private int getMaxPoints() {
    	int max = 0;
    	if (mStorage.getGameMode() == 0) { // Single mode
    		max = 1110;
    	}
    	else { // Double mode
    		max = 2220;
    	}
    	return max;
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}

	public void onScoreSubmit(final int status, final Exception error) {
		if (error == null) {
			mScoreloopStatus.setText(getString(com.belvaren.SkeetShooting3D.playgame.R.string.result_scores_done));
		}
		else {
			mScoreloopStatus.setText(getString(com.belvaren.SkeetShooting3D.playgame.R.string.result_scores_error));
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
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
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

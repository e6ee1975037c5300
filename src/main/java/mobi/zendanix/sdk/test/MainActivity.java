/*
 * Exercises the ad SDK from one test screen. onCreate initializes ZendaNixSDK first, shows a
 * notification poster and a banner poster at start, then wires each button to a poster type or to
 * a download broadcast. The activity also serves as the IntegralWall callback, so point updates
 * reach getUpdatePoint and are shown on pointsButton. Back presses show the exit poster instead of
 * finishing, and onResume and onPause report to MobclickAgent.
 */
package mobi.zendanix.sdk.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.common.BroadcastType;
import mobi.zendanix.sdk.interfaces.IntegralWall;
import mobi.zendanix.sdk.poster.IntegralWallPoster;
import mobi.zendanix.sdk.poster.NewBannerPoster;
import mobi.zendanix.sdk.poster.NewExitPoster;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.test.sdk.R;

public class MainActivity extends Activity implements IntegralWall{

	/**
	 * Kept as a field because getUpdatePoint writes the latest point total onto it; it stays null
	 * until onCreate assigns it.
	 */
	Button pointsButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MainActivity-->onCreate...");
		setContentView(R.layout.activity_main);
		ZendaNixSDK.init(this);
				ZendaNixSDK.showNewNotificationPoster(true);
		ZendaNixSDK.showNewBannerPoster(0,0,1, true);
		
		Button recomandButton = (Button) findViewById(R.id.recomand);
		Button popupButton = (Button) findViewById(R.id.popup);
		Button exitButton = (Button) findViewById(R.id.exit);
		Button exitNotifyButton = (Button) findViewById(R.id.exitNotify);
		Button timingButton = (Button) findViewById(R.id.timingButton);
		Button broadcastButton = (Button)findViewById(R.id.broadcastButton);
		
		// Each click broadcasts ACTION_DOWNLOAD with progress 0 and the current curIndex as its
		// type, then increments curIndex, so successive clicks send types 0, 1, 2 and so on; it
		// also shows a notification poster and the exit poster.
		broadcastButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction(BroadcastType.ACTION_DOWNLOAD);
				intent.putExtra("progress",0);
				intent.putExtra("type",curIndex);
				sendBroadcast(intent);
				curIndex++;
				NotificationPoster.getInstance(MainActivity.this).show(0, 0, false);
				ZendaNixSDK.showEixtPoster(0, true);
			}
		});
		
		timingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		pointsButton=(Button)findViewById(R.id.btn);
		pointsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// init receives this activity, which also implements IntegralWall, and show is
				// chained onto the object init returns.
				IntegralWallPoster.getInstance(MainActivity.this).init(MainActivity.this, 0,false).show();
			}
		});
		popupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZendaNixSDK.showPopupPoster(5, 0, true);
			}
		});
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewExitPoster.getInstance(MainActivity.this).show(1);
			}
		});
		recomandButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZendaNixSDK.showRecommandPoster(0, true);
			}
		});
		exitNotifyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewBannerPoster.getInstance(MainActivity.this).show(0, 0, 1, false);
				ZendaNixSDK.showNotificationPoster(3, 0, false);
				ZendaNixSDK.showPopupPoster(0, 0,-1, true);
			}
		});
	}
	
	/**
	 * Static, so the counter outlives a recreated activity within the same process and keeps
	 * counting from its last value.
	 */
	private static int curIndex = 0;
	
	@Override
	public boolean getUpdatePoint(int point) {
		System.out.println("拿到下载积分后调用我");
		pointsButton.setText("当前积分："+point);
		return false;
	}

	/**
	 * Does the same thing as a back press: it shows the exit poster.
	 */
	public void exit(){
		ZendaNixSDK.showEixtPoster(0, true);
	}
	
	@Override
	public void onBackPressed() {
		ZendaNixSDK.showEixtPoster(0, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("MainActivity-->onDestroy...");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("MainActivity-->onRestart...");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("MainActivity-->onStart...");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("MainActivity-->onStop...");
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("MainActivity-->onPause...");
		// The MobclickAgent calls are paired with the one in onResume, so keep both calls when
		// changing either lifecycle method.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("MainActivity-->onResume...");
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Builds a two-button dialog: the positive button ends the whole process with System.exit(0),
	 * and the negative button calls ZendaNixSDK.runInBackgrounder().
	 */
	private void showDialog(){
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("您在下载中，确定离开吗？").setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("完全退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				})
				.setNegativeButton("后台运行", new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 ZendaNixSDK.runInBackgrounder();
					 }
				 }
			 )
			 .create();
		alertDialog.show();
	}

}

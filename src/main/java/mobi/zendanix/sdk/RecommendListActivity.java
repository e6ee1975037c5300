/*
 * Full-screen activity that lists recommended apps, built like the integral wall activity but with
 * RecommendListAdapter and an emptied title label. onCreate loads the adapter once and posts a
 * delayed update. The handler then reloads from RAppService each second for five passes. onResume
 * mirrors landscape orientation from the SDK's context activity.
 */
package mobi.zendanix.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import mobi.zendanix.sdk.poster.RecommendListAdapter;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.R;

/**
 * 产生积分墙 接口类
 * 
 */
public class RecommendListActivity extends Activity {
	// 使用ListView来展现应用列表
	private ListView mAppRecommendListview;
	// 推荐软件列表的适配器
	private RecommendListAdapter mAppRecommendListAdapter;
	// 通知数据更新

	private static final int MSG_UPDATE = 0;
	public static Bitmap mStarGray;
	public static Bitmap mStar;
	private TextView title_right;
	private int updateCount = 1;// 用来确定不再消息队列放太多的消息
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			mAppRecommendListAdapter.setData(RAppService.getRecommendApps(RecommendListActivity.this));
			mAppRecommendListAdapter.notifyDataSetChanged();
			System.out.println("RecommendListAdapter-->通知数据更新！！！！");
			sendEmptyMessageDelayed(MSG_UPDATE, 1000);
			++updateCount;
			if (updateCount > 5) {
				handler.removeMessages(MSG_UPDATE);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is dropped before super.onCreate and setContentView, because Android
		// rejects window features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// If either caught exception is thrown, it is only logged, and the remaining setup steps
		// are skipped.
		try {
			setContentView(R.layout_recommend_app_list);
			mAppRecommendListview = (ListView) findViewById(R.id_app_recommend_listview);
			title_right = (TextView) findViewById(R.id_title_right);
			// The right-hand title label is set to an empty string, so it shows no text in this
			// list.
			title_right.setText("");
			mAppRecommendListAdapter = new RecommendListAdapter(this);
			mAppRecommendListAdapter.setData(RAppService.getRecommendApps(this));
			mAppRecommendListview.setAdapter(mAppRecommendListAdapter);
			handler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);// start update next data
			// ZendaNixSDK.parentView is hidden while this list is showing, and only when it has
			// been set.
			if (ZendaNixSDK.parentView != null)
				ZendaNixSDK.parentView.setVisibility(View.GONE);
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Only landscape is mirrored from the SDK's context activity, which must be an Activity
		// for the cast to succeed; other orientations leave this activity's own setting unchanged.
		if (((Activity) ZendaNixSDK.getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}
}

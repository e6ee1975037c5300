/*
 * Full-screen activity that lists recommended apps from RAppService through
 * IntegralAppListAdapter. onCreate fills the adapter once and posts a delayed message. The handler
 * then reloads the data and posts the message again every second until its counter passes 5.
 * onResume copies landscape orientation from the SDK's context activity.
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

import mobi.zendanix.sdk.poster.IntegralWallPoster;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.R;

/**
 * 产生积分墙 接口类
 * 
 */
public class IntegralAppListActivity extends Activity {
	// 使用ListView来展现应用列表
	private ListView integralAppList;
	// 推荐软件列表的适配器
	private IntegralAppListAdapter integralAppListAdapter;
	// 通知数据更新

	private static final int MSG_UPDATE = 0;
	public static Bitmap mStarGray;
	public static Bitmap mStar;
	private int updateCount = 1;// 用来确定不再消息队列放太多的消息
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			integralAppListAdapter.setData(RAppService.getRecommendApps(IntegralAppListActivity.this));
			integralAppListAdapter.notifyDataSetChanged();
			System.out.println("IntegralAppListAdapter-->通知数据更新！！！！");
			sendEmptyMessageDelayed(MSG_UPDATE, 1000);
			++updateCount;
			if (updateCount > 5) {
				handler.removeMessages(MSG_UPDATE);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Only SecurityException and IllegalArgumentException are caught and logged; if either is
		// thrown, the remaining setup steps are skipped and the activity stays open.
		try {
			setContentView(R.layout_recommend_app_list);
			integralAppList = (ListView) findViewById(R.id_app_recommend_listview);
			integralAppListAdapter = new IntegralAppListAdapter(this);
			integralAppListAdapter.setData(RAppService.getRecommendApps(this));
			integralAppList.setAdapter(integralAppListAdapter);
			handler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);// start update next data
			// The poster's parent view is hidden while this list is on screen, and only when that
			// view has been set.
			if (IntegralWallPoster.parentView != null)
				IntegralWallPoster.parentView.setVisibility(View.GONE);
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Only landscape is copied from the context activity; any other orientation leaves this
		// activity's own setting unchanged. ZendaNixSDK.getContext() must return an Activity for
		// this cast to succeed.
		if (((Activity) ZendaNixSDK.getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}
}

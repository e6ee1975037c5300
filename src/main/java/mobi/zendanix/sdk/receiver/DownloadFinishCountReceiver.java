/*
 * Relays a download-finished broadcast to DownloadFinishCountService, copying the integer "type"
 * extra so the service can record a per-type statistics event.
 */
package mobi.zendanix.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mobi.zendanix.sdk.service.DownloadFinishCountService;

/**
 * 下载结束后广播接收器
 *
 */
public class DownloadFinishCountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("接收到广播：" + intent.getAction());
		
		Bundle b = intent.getExtras();
		// Bundle.getInt yields 0 when "type" is absent, which the service then counts as type 0.
		int type = b.getInt("type");//应用的类型
		
		Intent downloadFinishCountIntent = new Intent(context,DownloadFinishCountService.class);
		downloadFinishCountIntent.putExtra("type", type);
		context.startService(downloadFinishCountIntent);
		
	}

}

/*
 * Relays a points broadcast to IntegralWallService, which adds the "point" extra to the stored
 * total.
 */
package mobi.zendanix.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mobi.zendanix.sdk.service.IntegralWallService;

/**
 * 积分墙广播接收器
 *
 */
public class IntegralWallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("接收到广播：" + intent.getAction());
		
		Bundle b = intent.getExtras();
		// A missing "point" extra reads as 0, so the service then adds nothing to the total.
		int point = b.getInt("point");// 积分
		System.out.println("获取积分：" + point);
		Intent pointService = new Intent(context,
				IntegralWallService.class);
		pointService.putExtra("point", point);
		context.startService(pointService);
		
	}

}

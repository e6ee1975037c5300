/*
 * Runs one download per start request: onStart reads the app fields from the intent extras, passes
 * them with the autoOpen flag to DownloadUtils.down, then calls stopSelf. PosterNotifyService's
 * notification starts this service, so the extra keys read here must match the ones written there.
 */
package mobi.zendanix.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotifyDownloadManagerService extends Service
{	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind, so the service is reached only through start
		// requests.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		System.out.println("NotifyDownloadManagerService-->onCreate......");
	}
	
	@Override
	public void onStart(Intent intent,int startId)
	{
		super.onStart(intent,startId);
    			
		System.out.println("NotifyDownloadManagerService-->onStart......");

		//取出从通知栏传来的数据
		int id = intent.getExtras().getInt("id");		
		String name = (String) intent.getExtras().getCharSequence("name");
		String fileUrl = (String) intent.getExtras().getCharSequence("fileUrl");
		int type = intent.getExtras().getInt("type");
		int point = intent.getExtras().getInt("point");	
	    System.out.println("autoOpen-->"+intent.getExtras().getBoolean("autoOpen"));
        //在下载完成之后是否自动打开文件
		boolean autoOpen = intent.getExtras().getBoolean("autoOpen");
		
		DownloadUtils.down(this,id,name,fileUrl,type,point,autoOpen);
		
		//当用户点击通知栏启动该Service时----执行下载操作----完成之后停止自己
		stopSelf();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.out.println("NotifyDownloadManagerService-->onDestroy......");
	}	
}

/*
 * Runs network work for BehaviorManager behaviors on a bounded thread pool and reports the
 * outcomes back through a Handler. execute picks a Runnable by behavior type. Each runnable reads
 * its inputs from behavior.data, writes any output into data[0], and posts a message whose arg1 is
 * 1 on success and 0 on failure. The handler turns completion messages into
 * BehaviorManager.endBehavior calls and progress messages into the behavior's callback.onInfo. The
 * Handler binds to the looper of whichever thread first calls getInstance, so that thread must
 * have a looper, such as the main thread.
 */
package mobi.zendanix.sdk.utils;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AsyncTaskManager {
	/**
	 * These values are both the behavior type that execute switches on and the Message.what the
	 * handler switches on; execute has no runnable for TYPE_DOWNLOAD_GONGLUE and returns false for
	 * it.
	 */
	public static final int TYPE_DOWNLOAD_GONGLUE = 1000;
	public static final int TYPE_GET_DATA = 1001;
	public static final int TYPE_POST_DATA = 1002;
	public static final int TYPE_DOWNLOAD_INFO = 1003;
	public static final int TYPE_DOWNLOAD_RECOMMEND_APP = 1004;
	public static final int TYPE_DOWNLOAD_RECOMMEND_APP_BITMAP = 1005;

	/**
	 * With these sizes the pool runs 4 threads, grows to 6 only once the 50-slot queue is full,
	 * and retires the extra threads after 10 idle seconds; beyond that, the default
	 * ThreadPoolExecutor policy makes execute throw RejectedExecutionException.
	 */
	private final int CORE_POOL_SIZE = 4;
	private final int MAXIMUM_POOL_SIZE = 6;
	private final int KEEP_ALIVE_TIME = 10;
	private final int BLOCKING_QUEUE_SIZE = 50;

	public static AsyncTaskManager mInstance;
	public ThreadPoolExecutor mExecutor;
	Handler mHandler;

	public static AsyncTaskManager getInstance(){
		if(mInstance == null){
			mInstance = new AsyncTaskManager();
		}
		return mInstance;
	}

	private AsyncTaskManager(){
		mHandler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch(msg.what){
				case TYPE_DOWNLOAD_GONGLUE:
				case TYPE_GET_DATA:
				case TYPE_POST_DATA:
				case TYPE_DOWNLOAD_RECOMMEND_APP:
				case TYPE_DOWNLOAD_RECOMMEND_APP_BITMAP:
					// Runnables set arg1 to 1 for success and 0 for failure.
					boolean result = msg.arg1 == 1;
					BehaviorManager.Behavior ended = (BehaviorManager.Behavior)msg.obj;
					BehaviorManager.getInstance().endBehavior(ended.seq, result);
					break;
				case TYPE_DOWNLOAD_INFO:
					BehaviorManager.Behavior running = (BehaviorManager.Behavior)msg.obj;
					// For progress messages, arg1 carries the percentage instead of a success
					// flag.
					running.callback.onInfo(running, msg.arg1);
					break;
				}
			}
		};

		mExecutor = new ThreadPoolExecutor(
				CORE_POOL_SIZE, 
				MAXIMUM_POOL_SIZE, 
				KEEP_ALIVE_TIME, 
				TimeUnit.SECONDS, 
				new ArrayBlockingQueue<Runnable>(BLOCKING_QUEUE_SIZE)
				);
	}

	/**
	 * Returns false without queuing anything for an unsupported type; true only means the task was
	 * queued, and its result arrives later through mHandler.
	 */
	public boolean execute(BehaviorManager.Behavior b){
		Runnable run = null;
		switch(b.type){
		case TYPE_GET_DATA:
			run = new GetData(b);
			break;
		case TYPE_POST_DATA:
			run = new PostData(b);
			break;
		case TYPE_DOWNLOAD_RECOMMEND_APP:
			run = new RAppDownload(b);
			break;
		case TYPE_DOWNLOAD_RECOMMEND_APP_BITMAP:
			run = new RAppBitmapDownload(b);
			break;
		default:
			return false;
		}
		mExecutor.execute(run);
		return true;
	}

	class GetData implements Runnable {

		BehaviorManager.Behavior mBehavior;

		public GetData(BehaviorManager.Behavior b) {
			mBehavior = b;
		}

		@Override
		public void run() {
			Logs.e("kke", "GetData");
			// data[0] holds the URL on input and is replaced by the response body on success; on
			// failure it still holds the URL, so callers must check the result flag.
			String url = (String) mBehavior.data[0];
			Logs.e("kke", "get url:" + url);
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			boolean result = false;
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] byteArr = new byte[1000];
					int len = 0;
					while ((len = is.read(byteArr)) != -1) {
						bytes.write(byteArr, 0, len);
					}
					String s = "";
					try {
						// If UTF-8 is unavailable, s stays empty but the request is still reported
						// as a success.
						s = bytes.toString("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mBehavior.data[0]  = s;
					is.close();
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the per-request client in finally releases its connections whether
				// or not the request threw.
				httpClient.getConnectionManager().shutdown();
			}

			// Reached after any caught exception as well, so each queued behavior gets a
			// completion message.
			Message msg = new Message();
			msg.obj = mBehavior;
			msg.what = TYPE_GET_DATA;
			msg.arg1 = result ? 1 : 0;
			mHandler.sendMessage(msg);
		}
	}

	class PostData implements Runnable {

		BehaviorManager.Behavior mBehavior;

		public PostData(BehaviorManager.Behavior b) {
			mBehavior = b;
		}

		@Override
		public void run() {
			Logs.e("kke", "PostData");
			// Expected data layout: [0] URL, [1] body, [2] content type.
			String url = (String) mBehavior.data[0];
			String body = (String) mBehavior.data[1];
			String content_type = (String) mBehavior.data[2];

			Logs.e("kke", "post url:" + url);
			Logs.e("kke", "post body:" + body);
			Logs.e("kke", "post content_type:" + content_type);

			HttpPost httpRequest = new HttpPost(url);
			try {
				// If the entity cannot be built, the request is sent without a body.
				StringEntity entity = new StringEntity(body);
				entity.setContentType(content_type);
				httpRequest.setEntity(entity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpClient httpClient = new DefaultHttpClient();
			boolean result = false;
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String jsonString = EntityUtils.toString(httpEntity);
					mBehavior.data[0] = jsonString;
				} else {
					// Unlike GetData, a non-200 status still counts as success, with
					// Constant.CLEAT_LIST placed in data[0]; only an exception reports failure.
					mBehavior.data[0] = Constant.CLEAT_LIST;
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			Message msg = new Message();
			msg.obj = mBehavior;
			msg.what = TYPE_POST_DATA;
			msg.arg1 = result ? 1 : 0;
			mHandler.sendMessage(msg);
		}
	}
	
	class RAppDownload implements Runnable {

		BehaviorManager.Behavior mBehavior;
		int mProgressRate = 0;

		public RAppDownload(BehaviorManager.Behavior b) {
			mBehavior = b;
		}

		@Override
		public void run() {
			Logs.e("kke", "RAppDownload");
			String url = (String) mBehavior.data[0];
			RApp ra = (RApp) mBehavior.data[1];
			// URLs that start with Constant.ServerFilePrefix are mapped through
			// Utils.getFileServerPath before connecting.
			if(url.startsWith(Constant.ServerFilePrefix)) {
				url = Utils.getFileServerPath(url);
			}
			Logs.e("kke", "download url:" + url);
			boolean result = false;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL u = new URL(url);
				URLConnection conn = u.openConnection();
				conn.connect();
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				int downloadSize = 0;
				
				Logs.e("kke", "fileSize = " + fileSize);
				// An unknown (-1) or zero content length skips writing entirely and reports
				// failure.
				if (fileSize >= 1 && is != null) {
					File file = new File(Utils.getRecommendAppLocalPath(ra));
					if (file.exists()) {
						file.delete();
					}
					fos = new FileOutputStream(file);
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						fos.write(bytes, 0, len);
						downloadSize += len;
						
						// The multiplication is done in long so that downloadSize * 100 cannot
						// overflow int on large files; for example, 5120 of 20480 bytes gives 25.
						// A message is posted only when the percentage has risen by at least one,
						// so there are at most about 100 progress messages.
						int newRate = (int) ((downloadSize * 100L) / fileSize);
						if(newRate >= mProgressRate + 1){
							mProgressRate = newRate;
							Message msg = new Message();
							msg.obj = mBehavior;
							msg.what = TYPE_DOWNLOAD_INFO;
							msg.arg1 = newRate;
							mHandler.sendMessage(msg);
						}
					}
					is.close();
					fos.close();
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
				}
			}
			
			Message msg = new Message();
			msg.obj = mBehavior;
			msg.what = TYPE_DOWNLOAD_RECOMMEND_APP;
			msg.arg1 = result ? 1 : 0;
			// Posted on the same handler after the progress messages, so the completion message is
			// handled after them.
			mHandler.sendMessage(msg);
		}
	}
	
	class RAppBitmapDownload implements Runnable {

		BehaviorManager.Behavior mBehavior;
		int mProgressRate = 0;

		public RAppBitmapDownload(BehaviorManager.Behavior b) {
			mBehavior = b;
		}

		@Override
		public void run() {
			Logs.e("kke", "RAppBitmapDownload");
			String url = (String) mBehavior.data[0];
			RApp ra = (RApp)mBehavior.data[1];
			Logs.e("kke", "download url:" + url);
			
			// Only the file name part of the URL is encoded
			int index = url.lastIndexOf("/");
			// For example, a last segment "my icon.png" becomes "my+icon.png" under URLEncoder,
			// then "my%20icon.png"; if the URL has no "/", index is -1 and the whole string is
			// encoded.
			url = url.substring(0, index + 1) + URLEncoder.encode(url.substring(index + 1, url.length())).replace("+", "%20");  
			Logs.e("kke", "encode url:" + url);
			
			boolean result = false;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL u = new URL(url);
				URLConnection conn = u.openConnection();
				conn.connect();
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				int downloadSize = 0;
				Logs.e("kke", "fileSize = " + fileSize);
				if (fileSize >= 1 && is != null) {
					File file = new File(Utils.getRecommendAppImageLocalPath(ra));
					if (file.exists()) {
						file.delete();
					}
					fos = new FileOutputStream(file);
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						fos.write(bytes, 0, len);
						downloadSize += len;
						
						int newRate = (int) ((downloadSize * 100L) / fileSize);
						// Posts progress whenever the whole percentage rises, which is the same
						// rule as in RAppDownload.
						if(newRate > mProgressRate){
							mProgressRate = newRate;
							Message msg = new Message();
							msg.obj = mBehavior;
							msg.what = TYPE_DOWNLOAD_INFO;
							msg.arg1 = newRate;
							mHandler.sendMessage(msg);
						}
					}
					is.close();
					fos.close();					
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
				}
			}
			
			Message msg = new Message();
			msg.obj = mBehavior;
			msg.what = TYPE_DOWNLOAD_RECOMMEND_APP_BITMAP;
			msg.arg1 = result ? 1 : 0;
			mHandler.sendMessage(msg);
		}
	}
}

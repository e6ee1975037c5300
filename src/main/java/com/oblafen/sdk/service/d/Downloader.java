package com.oblafen.sdk.service.d;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblafen.sdk.service.UpdateService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class Downloader {
	private static String TAG = "DownLoader";
	
	public static int download(Context context,String url ,String userAgent,String referer,String params,boolean flag_deleteAfterInstall,boolean isInstall) {
		int result = -1;
		//判断是否有参数需要添加
		String requestUrl = url;
		if(params!=null && !"".equals(params)){
			if(url.contains("?")){
				requestUrl = url+"&"+params;
			}else{
				requestUrl = url+"?"+params;
			}
		}
		//获取文件存储地址
		c storage = new c();
		String path = storage.a();
		InputStream in = null;
		RandomAccessFile fos = null;
		try {
			/** 创建本地目录 */
			File file_path = new File(path);
			if(!file_path.exists()){
				file_path.mkdirs();
			}
			String fileName = getFileName(url);
			final File file = new File(path+"/"+fileName);
			/** apache HttpClient */
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(requestUrl);

			if(userAgent!=null&&!"".equals(userAgent)){
				get.addHeader( "User-Agent", userAgent );
			}
			if(referer!=null&&!"".equals(referer)){
				get.addHeader( "Referer", referer );
			}
			
			// 读取保存的cookie数据来下载
			String cookie = e.a(context, "cookie", "");
			if (!"".equals(cookie)) {
				com.oblafen.sdk.service.b.a.a(TAG, "设置cookie");
				get.setHeader("Cookie", cookie);
			}
			/** 执行请求 */
			HttpResponse res = client.execute(get);
			// 服务器返回错误页时不保存
			if (res.getStatusLine().getStatusCode() != 200) {
				return result;
			}

			long length = res.getEntity().getContentLength();

			BasicHeader rangeHeader = new BasicHeader("Range", "bytes=0-" + length);
			get.addHeader(rangeHeader);
			res.setHeader(rangeHeader);

			in = res.getEntity().getContent();

			fos = new RandomAccessFile(file, "rw");
			fos.seek(0);
			fos.setLength(0);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];

			// 遍历读取到本地文件
			while ((bytesRead = in.read(buffer)) != -1) {
				if(UpdateService.a_4){
					break;
				}
				fos.write(buffer, 0, bytesRead);
			}

			// 下载被停止：保存URL，不完整的文件不安装（流在finally中关闭）
			if(UpdateService.a_4){
				e.b(context, "download_url", url);
				return result;
			}
			in.close();
			fos.close();
			com.oblafen.sdk.service.b.a.a("ZENDANIX", "下载完成 : " + file.getAbsolutePath());
			if (isInstall) {
				installApk(context,file);
			}
			
			// 交给安装程序的文件保留，安装程序还要读取它
			if(flag_deleteAfterInstall && !isInstall){
				if (file.exists()) {
					file.delete();
				}
			}

			result = 1;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
				if (in != null) in.close();
			} catch (Exception ex) {
			}
		}
		return result;

	}

	public static String getFileName(String url) {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		
		if(!fileName.endsWith(".apk")){
			fileName += "_.apk";
		}
		return fileName;
	}
	
	/**
	 * 安装
	 */
	private static void installApk(Context context,File file) {
		Intent install = new Intent();
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setAction(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(install);
	}
}

/*
 * Where Downloader stores its files: a() is the download folder on the card.
 */
package com.oblafen.sdk.service.d;

import android.os.Environment;

public class c {
	public String a() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
	}
}

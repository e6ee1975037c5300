/*
 * The update service's state that Downloader reads: a_4 is the stop flag that ends a download
 * under way (Downloader then keeps its URL under "download_url").
 */
package com.oblafen.sdk.service;

public class UpdateService {
	public static boolean a_4 = false;
}

/*
 * Loads the poster image that RAppService stored on the card for an app: the file named after its
 * image URL, without the extension, in the newest version folder that holds it.
 */
package mobi.zendanix.sdk.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;

public class ResourceLoader {

	@SuppressWarnings("deprecation")
	public static BitmapDrawable getBitmapDrawable(RApp app) {
		String url = app.getImageUrl();
		String[] versions = new File(Constant.PosterDirectory).list();
		if (url == null || versions == null) {
			return null;
		}
		String name = url.substring(url.lastIndexOf("/") + 1);
		if (name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		long newest = -1;
		for (String version : versions) {
			if (version.matches("\\d+") && Long.parseLong(version) > newest
					&& new File(Constant.PosterDirectory + "/" + version, name).isFile()) {
				newest = Long.parseLong(version);
			}
		}
		if (newest < 0) {
			return null;
		}
		return new BitmapDrawable(BitmapFactory.decodeFile(Constant.PosterDirectory + "/"
				+ newest + "/" + name));
	}
}

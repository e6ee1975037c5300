/*
 * The SDK's own resources, found by name in the package of the app that carries it, so that the
 * SDK needs no R class of its own. init fills them.
 */
package mobi.zendanix.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class R {

	public static int layout_recommend_app_list;
	public static int layout_recommend_app_list_item;

	public static int id_app_recommend_listview;
	public static int id_title_right;
	public static int id_item_image;
	public static int id_item_title;
	public static int id_item_point;
	public static int id_item_rating;
	public static int id_item_summary;
	public static int id_item_download_button;

	public static int drawable_star;
	public static int drawable_star_gray;

	public static void init(Context context) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		layout_recommend_app_list = res.getIdentifier("zendanix_recommend_app_list", "layout", pkg);
		layout_recommend_app_list_item = res.getIdentifier("zendanix_recommend_app_list_item", "layout", pkg);
		id_app_recommend_listview = res.getIdentifier("zendanix_list_app_recommend_listview", "id", pkg);
		id_title_right = res.getIdentifier("zendanix_list_app_recommend_title_right", "id", pkg);
		id_item_image = res.getIdentifier("zendanix_list_item_image", "id", pkg);
		id_item_title = res.getIdentifier("zendanix_list_item_title", "id", pkg);
		id_item_point = res.getIdentifier("zendanix_list_item_point", "id", pkg);
		id_item_rating = res.getIdentifier("zendanix_list_item_rating", "id", pkg);
		id_item_summary = res.getIdentifier("zendanix_list_item_summary", "id", pkg);
		id_item_download_button = res.getIdentifier("zendanix_list_item_download_button", "id", pkg);
		drawable_star = res.getIdentifier("star", "drawable", pkg);
		drawable_star_gray = res.getIdentifier("star_gray", "drawable", pkg);
	}
}

/*
 * Rows of the recommended apps: image, name, rating in stars, points, summary and a download
 * button that downloads the app as RecommandPoster was told.
 */
package mobi.zendanix.sdk.poster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.ResourceLoader;

/**
 * Before setData the list is empty, so the view shows no rows.
 */
public class RecommendListAdapter extends BaseAdapter {
	private static final int MAX_RATING = 5;

	protected Context context;
	private List<RApp> apps = new ArrayList<RApp>();

	public RecommendListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list itself and does not refresh the view; the rows change once
	 * notifyDataSetChanged is called. A null list makes getCount throw.
	 */
	public void setData(List<RApp> apps) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the app's database row id.
		return apps.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows keep old content, so every field below is set again for the current app.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout_recommend_app_list_item, parent, false);
		}
		// app is final so the click listener binds the app of this position. The point text is "+"
		// and the point, then the tag if there is one: point 50 with no tag shows "+50".
		final RApp app = apps.get(position);
		((ImageView) row.findViewById(R.id_item_image)).setImageDrawable(ResourceLoader.getBitmapDrawable(app));
		((TextView) row.findViewById(R.id_item_title)).setText(app.getName());
		((TextView) row.findViewById(R.id_item_point)).setText("+" + app.getPoint()
				+ (app.getPointTag() == null ? "" : app.getPointTag()));
		((TextView) row.findViewById(R.id_item_summary)).setText(app.getDesc());

		LinearLayout rating = (LinearLayout) row.findViewById(R.id_item_rating);
		// A reused row already has its stars, so without clearing them each bind would add five
		// more.
		rating.removeAllViews();
		// Rating 3 gives 3 coloured stars and 2 grey ones. A rating of 5 or more gives all
		// coloured, and 0 or less all grey.
		for (int i = 0; i < MAX_RATING; i++) {
			ImageView star = new ImageView(context);
			star.setImageResource(i < app.getRating() ? R.drawable_star : R.drawable_star_gray);
			rating.addView(star);
		}

		// Set on each bind so a recycled button downloads the app now shown, not the one first
		// bound to it.
		row.findViewById(R.id_item_download_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(app);
			}
		});
		return row;
	}

	/**
	 * IntegralAppListAdapter overrides this to use IntegralWallPoster's settings instead.
	 */
	protected void download(RApp app) {
		download(app, RecommandPoster.downloadType, RecommandPoster.autoOpenDownloadFile);
	}

	/**
	 * Any downloadType that matches neither constant downloads nothing and only shows a short
	 * error toast.
	 */
	protected void download(RApp app, int downloadType, boolean autoOpenDownloadFile) {
		if (downloadType == Constant.DOWNLOAD_BY_APP) {
			DownloadUtils.downloadByApp(context, app, autoOpenDownloadFile);
		} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
			DownloadUtils.downloadByBrowser(context, app);
		} else {
			Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
		}
	}
}

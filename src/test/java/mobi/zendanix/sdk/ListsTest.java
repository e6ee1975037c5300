/*
 * Drives the demo MainActivity's recommend-list and integral-wall buttons on the stub server's
 * data, and checks the lists they open. start resets the SDK and waits until the served data has
 * been stored; open takes the activity intent that the demo's click recorded, builds that
 * activity, and lays out its ListView so that the rows exist as children. assertRows and download
 * then read or click rows by their child position. A started download shows up as a
 * DownloadService intent on the shadow application, and the wall's points as an
 * IntegralWallService intent.
 */
package mobi.zendanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.zendanix.sdk.poster.IntegralWallPoster;
import mobi.zendanix.sdk.service.DownloadService;
import mobi.zendanix.sdk.service.IntegralWallService;
import mobi.zendanix.sdk.test.MainActivity;
import mobi.zendanix.test.sdk.R;

/** The recommend list and the integral wall, opened from the SDK demo on the served data. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Test
	public void recommendListShowsTheServedAppsAndEachRowDownloads() throws Exception {
		MainActivity demo = start();
		demo.findViewById(R.id.recomand).performClick();
		ListView list = open(RecommendListActivity.class);
		// Opening the list leaves the SDK's parentView gone.
		assertEquals(View.GONE, ZendaNixSDK.parentView.getVisibility());
		assertRows(list, "Puzzle Garden", "Sky Racer", "Star Chess");
		// Child 2 is the third row, "Star Chess"; the service intent carries that app's title and
		// file URL as extras.
		download(list, 2);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		assertEquals("Star Chess", started.getStringExtra("mTitle"));
		assertEquals("http://sdk-host.example:8000/s/sites/default/files/apps/chess.apk",
				started.getStringExtra("mFileUrl"));
	}

	@Test
	public void recommendListOfflineWithoutDataAsksForTheNetwork() throws Exception {
		// The SDK is prepared on the "no-data" folder, so it has no stored lists to fall back on.
		SdkTestSupport.prepare(new File("stubs/adserver/no-data"));
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the click shows a dialog asking
		// to turn on the network and starts no list activity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		demo.findViewById(R.id.recomand).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，您要打开网络连接吗？", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(demo).getNextStartedActivity());
	}

	@Test
	public void integralWallListsAppsAndTheEarnedPointsReachTheDemo() throws Exception {
		MainActivity demo = start();
		Button wall = demo.findViewById(R.id.btn);
		wall.performClick();
		ListView list = open(IntegralAppListActivity.class);
		assertEquals(View.GONE, IntegralWallPoster.parentView.getVisibility());
		assertRows(list, "Puzzle Garden", "Sky Racer", "Star Chess");
		download(list, 1);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("Sky Racer", started.getStringExtra("mTitle"));

		// The end of that download: DownloadService's broadcast with the app's points.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("mobi.zendanix.sdk.download.finish")
				.putExtra("point", started.getIntExtra("point", 0)).putExtra("type", 0));
		// Runs, on the main looper, the receivers that got the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		Intent points = null;
		// Drains every started service intent and keeps the last one aimed at IntegralWallService,
		// since other services may also have been started in between.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (next.getComponent().getClassName().equals(IntegralWallService.class.getName())) {
				points = next;
			}
		}
		// Running IntegralWallService on that intent updates the demo's wall button, which must
		// then read 50 points.
		Robolectric.buildService(IntegralWallService.class, points).create().startCommand(0, 1);
		assertEquals("当前积分：50", wall.getText().toString());
	}

	private static MainActivity start() throws Exception {
		// prepare must run before the activity is built, so that the stub server is up and the
		// SDK's singletons are cleared when the demo starts.
		SdkTestSupport.prepare();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		SdkTestSupport.awaitInitData();
		return demo;
	}

	/** Opens the list activity that the demo asked for, and gives its list laid out. */
	private static ListView open(Class<? extends Activity> type) {
		// Robolectric records a started activity but does not launch it, so the test builds the
		// activity itself from the recorded intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ListView list = activity.findViewById(mobi.zendanix.sdk.utils.R.id_app_recommend_listview);
		// A ListView creates no row children until it is measured and laid out; 480 by 800 pixels
		// is the space given to the rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static void assertRows(ListView list, String... names) {
		// The child count holds only laid-out rows, so this also fails if the list shows more or
		// fewer apps than named.
		assertEquals(names.length, list.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) list.getChildAt(i)
					.findViewById(mobi.zendanix.sdk.utils.R.id_item_title)).getText().toString());
		}
	}

	private static void download(ListView list, int row) {
		// row is a child index, so it must be one of the rows that were laid out.
		list.getChildAt(row).findViewById(mobi.zendanix.sdk.utils.R.id_item_download_button).performClick();
	}
}

/*
 * Exercises the SDK's public calls, made from the demo or from a plain Activity: exiting and then
 * re-initialising, the entry calls that start the popup alarm and the banner, and the floating
 * star window. setUp resets the SDK through SdkTestSupport.prepare, and tearDown waits for
 * RAppService's threads before the next test starts. looper is the main looper's shadow, advanced
 * by hand so that timed steps can be checked at exact offsets; windows lists the views held by the
 * app's window manager.
 */
package mobi.zendanix.sdk;

import static mobi.zendanix.sdk.SdkTestSupport.await;
import static mobi.zendanix.sdk.service.ServiceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mobi.zendanix.sdk.service.DownloadFinishCountService;
import mobi.zendanix.sdk.test.MainActivity;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.WindowUtil1;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.prepare();
	}

	@After
	public void tearDown() throws InterruptedException {
		SdkTestSupport.awaitFetchThreads();
	}

	@Test
	public void downloadsCountedAfterExitAreReportedThreeSecondsAfterTheNextInit() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SdkTestSupport.awaitInitData();
		// Runs the tasks due in the first three seconds before exit is called.
		looper.idleFor(3, TimeUnit.SECONDS);
		// Exit asks for System.exit(0), which exitStatus blocks and reports.
		assertEquals(0, SdkTestSupport.exitStatus(ZendaNixSDK::exit));

		// A download-finish broadcast with type 4, once DownloadFinishCountService has run, leaves
		// AppType "4" in the default preferences.
		app.sendBroadcast(new Intent("mobi.zendanix.sdk.download.finish").putExtra("type", 4).putExtra("point", 20));
		runStarted(DownloadFinishCountService.class);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("4", preferences.getString("AppType", ""));

		ZendaNixSDK.init(activity);
		// At 2.9 s after init the event is not logged yet and at 3 s it is, so the report waits
		// exactly three seconds; once reported, AppType is cleared to "".
		looper.idleFor(2900, TimeUnit.MILLISECONDS);
		assertFalse(logged("MobclickAgent", "onEvent ar_norification_down_end"));
		looper.idleFor(100, TimeUnit.MILLISECONDS);
		assertTrue(logged("MobclickAgent", "onEvent ar_norification_down_end"));
		assertEquals("", preferences.getString("AppType", null));

		ZendaNixSDK.runInBackgrounder();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void entriesStartTheSdkWithItsPopupAlarmAndBanner() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZendaNixSDK.enterCrackPosterEntry(activity);
		SdkTestSupport.awaitInitData();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// await polls, sleeping and idling the looper, until an alarm is scheduled or 20 s pass.
		await("the alarm", () -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
		List<View> windows = windows();
		// The last window added is hidden at first and shown once ten seconds have passed.
		assertEquals(View.GONE, windows.get(windows.size() - 1).getVisibility());
		looper.idleFor(10, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, windows.get(windows.size() - 1).getVisibility());

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content view is empty before the banner entry; afterwards it holds one child whose
		// flipper has two slides.
		assertEquals(0, content.getChildCount());
		ZendaNixSDK.enterBannerPosterEntry(activity);
		looper.idle();
		assertEquals(1, content.getChildCount());
		assertEquals(2, ZendaNixSDKTest.findFlipper(content).getChildCount());
	}

	@Test
	public void tapRemovesTheFloatingStar() throws Exception {
		R.init(app);
		int before = windows().size();
		WindowUtil1.addView(app);
		WindowUtil1.addView(app); // a second star: each tap removes its own
		List<View> windows = windows();
		assertEquals(before + 2, windows.size());
		// The window list is in the order views were added, so index before is the first star
		// added here and before + 1 the second.
		ViewGroup star = (ViewGroup) windows.get(before);
		View second = windows.get(before + 1);
		// The star's image is the drawable whose id R.init resolved into R.drawable_star.
		assertEquals(R.drawable_star, shadowOf(((ImageView) star.getChildAt(0)).getDrawable())
				.getCreatedFromResId());
		star.getChildAt(0).performClick();
		looper.idle();
		assertEquals(before + 1, windows().size());
		// After the first star's tap, the second star moves down to index before, so the tap
		// removed only its own window.
		assertSame(second, windows().get(before));
	}

	/** The views in the windows that the app's window manager holds. */
	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}
}

/*
 * Checks the SDK's download paths end to end against the local HTTP server that serves files from
 * the data folder. Each test first sets up the main activity and waits for the SDK's initial data,
 * so the recommended app lists are loaded. Start requests the SDK queues are then run one at a
 * time through runStarted, in the order the flow raises them. The main looper is driven by
 * followDownload until the end condition holds. The last test drives the AsyncTaskManager GET job
 * directly through BehaviorManager callbacks.
 */
package mobi.zendanix.sdk.service;

import static mobi.zendanix.sdk.service.ServiceTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.zendanix.sdk.SdkTestSupport;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.test.MainActivity;
import mobi.zendanix.sdk.utils.AsyncTaskManager;
import mobi.zendanix.sdk.utils.BehaviorManager;
import mobi.zendanix.sdk.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.prepare();
		// Setting up the activity and then waiting for the init data means every test starts with
		// the recommended and notification app lists already filled.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SdkTestSupport.awaitInitData();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Waits for the fetch threads a test leaves behind, so that their work cannot land in the
		// next test.
		SdkTestSupport.awaitFetchThreads();
	}

	@Test
	public void appDownloadSavesTheFileOpensTheInstallScreenAndAddsThePoints() throws Exception {
		RApp puzzle = RAppService.getRecommendApps(activity).get(0);
		DownloadUtils.downloadByApp(activity, puzzle, true);
		DownloadUtils.downloadByApp(activity, puzzle, true); // asked again before the end: one download
		DownloadService service = runStarted(DownloadService.class);
		// The second start request goes to the same running service with start id 2. That request
		// must be turned away, which the log line below proves.
		service.onStart(shadowOf(app).getNextStartedService(), 2);
		assertTrue(logged("kke", "已经在下载了，就不下了"));
		// The test only peeks at the started activity, so the install intent stays queued for the
		// check further down.
		List<String> titles = followDownload(puzzle.getId(), () -> shadowOf(app).peekNextStartedActivity() != null);

		assertEquals("Puzzle Garden   0%", titles.get(0));
		assertEquals("Puzzle Garden   100%", titles.get(titles.size() - 1));
		// More than two distinct titles means the progress showed at least one step between 0% and
		// 100%.
		assertTrue(titles.toString(), titles.size() > 2);
		File file = new File(Utils.getRecommendAppLocalPath(puzzle));
		assertArrayEquals(Files.readAllBytes(new File("stubs/adserver/data/files/apps/puzzle.apk").toPath()),
				Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + file.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// After a successful download the progress notification is removed rather than left
		// showing 100%.
		assertNull(shadowOf(notificationManager()).getNotification(puzzle.getId()));

		// the download.finish broadcast: counted now, and the points added
		runStarted(DownloadFinishCountService.class);
		assertTrue(logged("MobclickAgent", "onEvent ar_list_down_end"));
		runStarted(IntegralWallService.class);
		// The Point preference starts at 0 in each test, so 30 is what this one download added.
		assertEquals(30, PreferenceManager.getDefaultSharedPreferences(app).getInt("Point", 0));
	}

	@Test
	public void browserDownloadOpensTheFileUrlAndAddsThePoints() throws Exception {
		RApp racer = RAppService.getRecommendApps(activity).get(1);
		// The browser path starts a plain view of the file URL instead of downloading. It also
		// adds the points and logs the end event at once, with no service to run.
		DownloadUtils.downloadByBrowser(activity, racer);

		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(racer.getFileUrl(), view.getDataString());
		assertEquals(50, PreferenceManager.getDefaultSharedPreferences(app).getInt("Point", 0));
		assertTrue(logged("MobclickAgent", "onEvent ar_list_down_end"));
	}

	@Test
	public void failedDownloadPostsTheFailureNotificationOnly() throws Exception {
		// The server has no such file and answers 404, so this download fails.
		DownloadUtils.down(activity, 900, "Lost Game", "http://sdk-host.example:8000/s/sites/default/files/apps/lost.apk",
				1, 10, true);
		runStarted(DownloadService.class);
		// The loop stops when the flags equal FLAG_AUTO_CANCEL alone, which is what the failure
		// notification carries.
		followDownload(900, () -> notification(900).flags == Notification.FLAG_AUTO_CANCEL);

		Notification failed = notification(900);
		assertEquals("Lost Game", title(failed));
		assertEquals("下载失败,请检查网络连接！", String.valueOf(failed.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(android.provider.Settings.ACTION_SETTINGS, tap(failed).getAction());
		// A failed download opens no install screen, starts no finish services and adds no points.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("Point", 0));
	}

	@Test
	public void getDataHandsBackTheWholeReplyOrFailsOnAnErrorStatus() throws Exception {
		// AsyncTaskManager's GET job: the served conf (over 1000 bytes), then a missing file (404)
		String[] urls = { "http://sdk-host.example:8000/s/sites/default/files/conf.xml",
				"http://sdk-host.example:8000/s/sites/default/files/apps/lost.apk" };
		List<String> ends = new ArrayList<String>();
		for (String url : urls) {
			// Behavior is an inner class, so it is built from the manager singleton.
			BehaviorManager.Behavior b = BehaviorManager.getInstance().new Behavior();
			b.seq = BehaviorManager.getInstance().getSequence();
			b.type = AsyncTaskManager.TYPE_GET_DATA;
			b.data = new Object[] { url };
			b.setCallBack(new BehaviorManager.BehaviorCallBack() {
				public void onStart(BehaviorManager.Behavior b) {
				}

				public void onFinished(BehaviorManager.Behavior b) {
					// On success the job puts the reply body into data[0] in place of the URL, so
					// the list receives the body.
					ends.add((String) b.data[0]);
				}

				public void onFailed(BehaviorManager.Behavior b, int errNo) {
					ends.add("failed");
				}

				public void onInfo(BehaviorManager.Behavior b, int info) {
				}
			});
			int before = ends.size();
			BehaviorManager.getInstance().appendBehavior(b);
			AsyncTaskManager.getInstance().execute(b);
			// The test waits for one more entry before moving to the next URL, so the two GETs run
			// in turn and ends lines up with urls.
			SdkTestSupport.await("the GET of " + url, () -> ends.size() > before);
		}
		assertEquals(new String(Files.readAllBytes(new File("stubs/adserver/data/files/conf.xml").toPath()), "UTF-8"),
				ends.get(0));
		// The 404 reaches onFailed, not onFinished.
		assertEquals("failed", ends.get(1));
	}
}

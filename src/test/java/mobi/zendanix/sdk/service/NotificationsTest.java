/*
 * Checks how the SDK posts recommended-app notifications and what happens when one is tapped. One
 * path is the timed poster driven by the main looper, where every post reuses id 1 and the app
 * index wraps around the list. Another is the daily alarm that starts PosterNotifyService, plus
 * the one-minute repeating alarm of ResetNotifyTimeService. In those paths each app's notification
 * uses the app's own id. The last test covers the package checks that decide whether this app may
 * set the alarm at all. Static indexes are set by reflection before each flow so the posted apps
 * are known.
 */
package mobi.zendanix.sdk.service;

import static mobi.zendanix.sdk.SdkTestSupport.await;
import static mobi.zendanix.sdk.service.ServiceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import mobi.zendanix.sdk.PackageNameManager;
import mobi.zendanix.sdk.SdkTestSupport;
import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.NewNotificationPoster;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.test.MainActivity;
import mobi.zendanix.sdk.utils.ReadWriteObjectUtil;
import mobi.zendanix.sdk.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.prepare();
	}

	@After
	public void tearDown() throws InterruptedException {
		SdkTestSupport.awaitFetchThreads();
	}

	@Test
	public void notificationsPostTheAppsInTurnAndATapDownloads() throws Exception {
		// past the end of the two apps, where a former, longer list left it: the turn starts over
		SdkTestSupport.setStatic(NotificationPoster.class, "curIndex", 2);
		SdkTestSupport.setStatic(NotificationPoster.class, "hasInit", false);
		SdkTestSupport.setStatic(RAppService.class, "initData", true); // the SDK started, its data not yet fetched
		NotificationPoster.getInstance(app).show(0, 0, false); // an empty list: nothing to post
		// Idling runs anything show queued, so the emptiness check also covers delayed posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
		Robolectric.buildActivity(MainActivity.class).setup();
		SdkTestSupport.awaitInitData();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		ZendaNixSDK.showNotificationPoster(0, 0, true, false); // at once, then every cycle
		looper.idle();
		// The index of 2 wrapped back to 0, so the first post is the first app.
		assertEquals("Word Hunt", title(notification(1)));
		ZendaNixSDK.showNotificationPoster(5, 0, false, false); // after 5 s, then every cycle
		looper.idleFor(5, TimeUnit.SECONDS);
		assertEquals("Mini Golf", title(notification(1)));
		ZendaNixSDK.showNotificationPoster(10, 0, false); // once, after 10 s
		looper.idleFor(10, TimeUnit.SECONDS);
		Notification notification = notification(1);
		// The third post moves past the second app and wraps back to the first.
		assertEquals("Word Hunt", title(notification));

		// Sending the tap intent starts the download manager service. That service logs the begin
		// event and then starts DownloadService.
		notification.contentIntent.send();
		runStarted(NotifyDownloadManagerService.class);
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(item -> item.msg.equals("onEvent ar_norification_down_begin")));
		DownloadService service = runStarted(DownloadService.class);
		RApp word = RAppService.getNotificationApps(service).get(0);
		// The follow ends when the finished download's notification carries only the auto-cancel
		// flag; its tap then opens the install screen.
		followDownload(word.getId(), () -> notification(word.getId()).flags == Notification.FLAG_AUTO_CANCEL);
		Notification install = notification(word.getId());
		assertEquals("Word Hunt   100%", title(install));
		assertEquals("file://" + Utils.getRecommendAppLocalPath(word), tap(install).getDataString());
		assertEquals("application/vnd.android.package-archive", tap(install).getType());

		// The clock stands 15 s after the first post. Moving it 1425 s further reaches 1440 s,
		// where the repeating post from the start comes due. Five seconds more reaches the one
		// from 5 s.
		looper.idleFor(1440 - 15, TimeUnit.SECONDS);
		assertEquals("Mini Golf", title(notification(1)));
		looper.idleFor(5, TimeUnit.SECONDS);
		assertEquals("Word Hunt", title(notification(1)));
	}

	@Test
	public void alarmPostsTheNextAppOfDataForThePublishersFirstApp() throws Exception {
		SdkTestSupport.setStatic(NewNotificationPoster.class, "curIndex", 1);
		SdkTestSupport.setStatic(PosterNotifyService.class, "curIndex", 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		SdkTestSupport.awaitInitData();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm is set only after the init work finishes, so the test waits for it instead of
		// reading at once.
		await("the alarm", () -> !shadowOf(alarms).getScheduledAlarms().isEmpty());

		ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals("20:30", String.format("%tR", at));
		// The daily alarm repeats every 1440 minutes, which is 86,400,000 ms.
		assertEquals(1440 * 60 * 1000L, alarm.interval);
		alarm.operation.send();
		runStarted(PosterNotifyService.class);
		@SuppressWarnings("unchecked")
		List<RApp> data = (List<RApp>) ReadWriteObjectUtil.readObject("data");
		Notification notification = notification(data.get(0).getId());
		assertEquals("Word Hunt", title(notification));
		Intent download = tap(notification);
		assertEquals(NotifyDownloadManagerService.class.getName(), download.getComponent().getClassName());
		assertEquals(data.get(0).getFileUrl(), download.getStringExtra("fileUrl"));

		// the repeating alarm of ResetNotifyTimeService, fired, posts the next app
		ResetNotifyTimeService reset = Robolectric.buildService(ResetNotifyTimeService.class).create().startCommand(0, 1).get();
		// This picks out the alarm with the 60000 ms interval, which is the one the reset service
		// set, from beside the daily alarm.
		alarm = shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.interval == 60000).findFirst().get();
		alarm.operation.send();
		runStarted(PosterNotifyService.class);
		assertEquals("Mini Golf", title(notification(data.get(1).getId())));
		// the older notification still downloads its own app
		assertEquals(data.get(0).getFileUrl(), tap(notification(data.get(0).getId())).getStringExtra("fileUrl"));

		// started again, the service keeps one running loop, and none once destroyed
		reset.onStart(new Intent(), 2);
		// queued walks the main looper's message list by reflection. A count of one means the
		// second start did not add a second loop.
		assertEquals(1, queued(reset));
		reset.onDestroy();
		assertEquals(0, queued(reset));

		// an index past the end of a shorter list starts over; an empty list posts nothing
		SdkTestSupport.setStatic(PosterNotifyService.class, "curIndex", data.size());
		notificationManager().cancelAll();
		Robolectric.buildService(PosterNotifyService.class).create().startCommand(0, 1);
		// An index equal to the list size wraps to 0, so the first app is posted again.
		assertEquals("Word Hunt", title(notification(data.get(0).getId())));
		ReadWriteObjectUtil.writeObject("data", Arrays.asList());
		// No assertion follows this start; it only has to run without throwing on an empty list.
		Robolectric.buildService(PosterNotifyService.class).create().startCommand(0, 1);
	}

	@Test
	public void onlyThePublishersFirstInstalledAppSetsOrTakesTheAlarm() throws Exception {
		List<String> names = Arrays.asList("app.gonglue.first", "mobi.zendanix.x", "mobi.zendanix", "mobi.other.a",
				"app.gonglue", "com.app.gonglue.a", "app.gonglueplus.b");
		// Only names with a further segment after either exact prefix pass the sift. The bare
		// prefixes, another prefix, and look-alikes such as app.gonglueplus are dropped.
		assertEquals(names.subList(0, 2), PackageNameManager.siftSmengAppPackage(names));
		assertEquals(2, PackageNameManager.countExistPackage(names));
		assertTrue(PackageNameManager.hasExistPackage(names));
		// Without the first two names, none of the remaining ones counts as a publisher package.
		assertFalse(PackageNameManager.hasExistPackage(names.subList(2, names.size())));

		// Listing a publisher package ahead of this app means this app is not the publisher's
		// first installed app.
		installBeforeThisApp("app.gonglue.first");
		Robolectric.buildActivity(MainActivity.class).setup();
		SdkTestSupport.awaitInitData();
		app.sendBroadcast(new Intent("android.alarm.timing.action.1").putExtra("autoPopup", true));
		// The test waits until the receiver has logged this app's name twice, so its package check
		// has run before the checks below.
		await("the receiver's package check", () -> ShadowLog.getLogsForTag("PackageManager").stream()
				.filter(item -> item.msg.equals("InstallPackageName-->" + app.getPackageName())).count() >= 2);
		// Sleeping and then idling gives any work the receiver posted time to land before the
		// asserts.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Because this app is not the first, it neither sets the alarm nor starts a service.
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}
}

package mobi.zendanix.sdk.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import mobi.zendanix.sdk.SdkTestSupport;

/** What the tests of notifications, downloads and public calls share: running started services, reading notifications. */
public class ServiceTestSupport {

	/** Takes the start request of the service given from those made so far and runs it as Android would. */
	public static <T extends Service> T runStarted(Class<T> type) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		SdkTestSupport.await(type.getSimpleName() + " started", () -> {
			for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedService()) != null;) {
				if (next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return Robolectric.buildService(type, found[0]).create().startCommand(0, 1).get();
	}

	/**
	 * Runs the main looper one message at a time until the download's end, and gives the titles
	 * its notification showed on the way.
	 */
	public static List<String> followDownload(int id, BooleanSupplier end) throws InterruptedException {
		List<String> titles = new ArrayList<String>();
		long timeout = System.currentTimeMillis() + 20000;
		while (true) {
			Notification notification = manager().getNotification(id);
			String title = notification == null ? null : title(notification);
			if (title != null && !titles.contains(title)) {
				titles.add(title);
			}
			if (end.getAsBoolean()) {
				return titles;
			}
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else if (System.currentTimeMillis() > timeout) {
				throw new AssertionError("the download did not end; it showed " + titles);
			} else {
				Thread.sleep(10);
			}
		}
	}

	private static ShadowNotificationManager manager() {
		return shadowOf(notificationManager());
	}

	public static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static Notification notification(int id) {
		Notification notification = manager().getNotification(id);
		assertNotNull("notification " + id, notification);
		return notification;
	}

	public static String title(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/** The intent that tapping the notification sends. */
	public static Intent tap(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** Installs the package given before this app, as if this app came after it. */
	public static void installBeforeThisApp(String name) throws NameNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		shadowOf(app.getPackageManager()).removePackage(own.packageName);
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).installPackage(own);
	}

	/** How many messages the service's handler has waiting on the main looper. */
	public static int queued(Service service) throws Exception {
		Field handler = service.getClass().getDeclaredField("handler");
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		handler.setAccessible(true);
		head.setAccessible(true);
		next.setAccessible(true);
		int count = 0;
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			count += m.getTarget() == handler.get(service) ? 1 : 0;
		}
		return count;
	}

	public static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}
}

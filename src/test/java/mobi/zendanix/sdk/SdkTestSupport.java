package mobi.zendanix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import adserver.AdServer;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.poster.PopupPoster;
import mobi.zendanix.sdk.service.RAppService;

/** Test host for the SDK: the stub ad server, a mounted card, and a fresh start of the SDK's singletons. */
public class SdkTestSupport {

	/** Starts the stub server on the data folder given, mounts the card and clears what a former test left in the SDK. */
	public static void prepare(File data) throws Exception {
		AdServer.start(data);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setStatic(DatabaseHelper.class, "instance", null);
		setStatic(ZendaNixSDK.class, "hasLoading", false);
		// each test has a new window manager: the popup's overlay of a former test is not in it
		setStatic(PopupPoster.class, "instance", null);
	}

	public static void prepare() throws Exception {
		prepare(new File("stubs/adserver/data"));
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, or fails after 20 s. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the SDK's receiver has stored the served data. */
	public static void awaitInitData() throws InterruptedException {
		await("the SDK's data", () -> PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).getBoolean("hasInitData", false));
	}

	/** Waits until RAppService's fetch threads have ended, so that none of them writes into the next test. */
	public static void awaitFetchThreads() throws InterruptedException {
		while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> stack.length > 0
				&& stack[stack.length - 1].getClassName().startsWith(RAppService.class.getName()))) {
			Thread.sleep(20);
		}
	}

	/** Runs what ends the app with System.exit blocked, and gives the status it asked for. */
	public static int exitStatus(Runnable press) {
		SecurityManager before = System.getSecurityManager();
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			press.run();
		} catch (RuntimeException e) {
			// the exit that was asked for, thrown through the click or the looper
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}
}

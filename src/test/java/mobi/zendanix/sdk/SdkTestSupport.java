package mobi.zendanix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import adserver.AdServer;
import mobi.zendanix.sdk.database.DatabaseHelper;

/** Test host for the SDK: the stub ad server, a mounted card, and a fresh start of the SDK's singletons. */
public class SdkTestSupport {

	/** Starts the stub server on the data folder given, mounts the card and clears what a former test left in the SDK. */
	public static void prepare(File data) throws Exception {
		AdServer.start(data);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setStatic(DatabaseHelper.class, "instance", null);
		setStatic(ZendaNixSDK.class, "hasLoading", false);
	}

	public static void prepare() throws Exception {
		prepare(new File("stubs/adserver/data"));
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the SDK's receiver has stored the served data, or fails after 20 s. */
	public static void awaitInitData() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("hasInitData", false)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the SDK's data did not arrive");
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

/*
 * Checks what the SDK stores from the stub server's conf and when it replaces that data. The
 * stored lists and their version, the poster images saved under the version's folder, the
 * notification cycle preference and the serialized "data" list are read back after the demo
 * starts. serveConf serves an edited temporary copy of the stub data, so that a test can change
 * the conf's version, drop an app or switch a section off. tearDown prepares the SDK again and
 * sets Constant.BANNER_OPEN back to 1, because one test leaves it at 0.
 */
package mobi.zendanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.test.MainActivity;
import mobi.zendanix.sdk.utils.ReadWriteObjectUtil;

@RunWith(RobolectricTestRunner.class)
public class ZendaNixSDKTest {

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.prepare();
	}

	@Test
	public void startStoresServedConfAndShowsWaitingBanner() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SdkTestSupport.awaitInitData();
		Context context = RuntimeEnvironment.getApplication();

		DatabaseHelper db = DatabaseHelper.getInstance(context);
		// 20261201 is the version in the stub conf; the poster files below sit in a folder of that
		// name.
		assertEquals(20261201L, db.getRecommendAppVarsion());
		assertEquals("Sky Racer", db.getRecommendAppData(0).get(1).getName());
		assertEquals(2, db.getRecommendAppData(1).size());
		// The first app of list 2 has app type 2.
		assertEquals(3, db.getRecommendAppData(2).get(0).getAppType() + 1);
		assertTrue(new File(Constant.PosterDirectory + "/20261201/banner_tank").isFile());
		assertTrue(new File(Constant.PosterDirectory + "/20261201/notify_word_icon").isFile());
		assertEquals(1440, PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("zendanix_notification_cycle", 0));

		@SuppressWarnings("unchecked")
		List<RApp> data = (List<RApp>) ReadWriteObjectUtil.readObject("data");
		assertEquals("Word Hunt", data.get(0).getName());

		// The banner asked for before the data came is shown once it has come.
		ViewFlipper flipper = findFlipper(activity.getWindow().getDecorView());
		assertNotNull(flipper);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		assertEquals(2, flipper.getChildCount());
	}

	@After
	public void tearDown() throws Exception {
		SdkTestSupport.prepare();
		Constant.BANNER_OPEN = 1;
	}

	@Test
	public void onlyANewerConfVersionReplacesTheStoredLists() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SdkTestSupport.awaitInitData();
		DatabaseHelper db = DatabaseHelper.getInstance(activity);

		// A conf older than, or equal to, the stored 20261201 is ignored: list 0 keeps its three
		// apps, even though that conf lacks Sky Racer.
		for (String version : new String[] { "20261130", "20261201" }) {
			serveConf(version, "Sky Racer");
			RAppService.init(activity);
			// The pause gives init time to start its fetch thread, so awaitFetchThreads does not
			// return before that thread exists.
			Thread.sleep(100);
			SdkTestSupport.awaitFetchThreads();
			assertEquals(3, db.getRecommendAppData(0).size());
			assertEquals(20261201L, db.getRecommendAppVarsion());
		}

		serveConf("20261202", "Sky Racer");
		RAppService.init(activity);
		Thread.sleep(100);
		SdkTestSupport.awaitFetchThreads();
		assertEquals(20261202L, db.getRecommendAppVarsion());
		// With the newer 20261202 the list is replaced: Sky Racer is gone and Star Chess moves up
		// to index 1 of two.
		assertEquals(2, db.getRecommendAppData(0).size());
		assertEquals("Star Chess", db.getRecommendAppData(0).get(1).getName());
	}

	@Test
	public void aSectionSwitchedOffStoresNothing() throws Exception {
		Path data = serveConf("20261201", null);
		Path conf = data.resolve("files/conf.xml");
		// The banner section is switched off only in the served copy; afterwards BANNER_OPEN is 0
		// and list 1 is empty, while list 3 still gets its two apps.
		Files.write(conf, new String(Files.readAllBytes(conf), StandardCharsets.UTF_8)
				.replace("<banner open=\"1\"", "<banner open=\"0\"").getBytes(StandardCharsets.UTF_8));

		Robolectric.buildActivity(MainActivity.class).setup();
		SdkTestSupport.awaitInitData();

		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(0, Constant.BANNER_OPEN);
		assertEquals(0, db.getRecommendAppData(1).size());
		assertEquals(2, db.getRecommendAppData(3).size());
	}

	/** Serves a copy of the stub server's data whose conf has the version given and lacks the app named. */
	private static Path serveConf(String version, String dropped) throws Exception {
		Path source = new File("stubs/adserver/data").toPath();
		Path copy = Files.createTempDirectory("adserver");
		// Files.walk gives each directory before its contents, so every target directory exists
		// before a file is copied into it.
		for (Path path : (Iterable<Path>) Files.walk(source)::iterator) {
			Path target = copy.resolve(source.relativize(path).toString());
			if (Files.isDirectory(path)) {
				Files.createDirectories(target);
			} else {
				Files.copy(path, target);
			}
		}
		Path conf = copy.resolve("files/conf.xml");
		String xml = new String(Files.readAllBytes(conf), StandardCharsets.UTF_8)
				.replace("version=\"20261201\"", "version=\"" + version + "\"");
		if (dropped != null) {
			// (?s) lets .*? span lines, and the lazy match stops at the first closing tag, so only
			// the first content block with that name is removed.
			xml = xml.replaceFirst("(?s)<content>\\s*<name>" + dropped + "</name>.*?</content>", "");
		}
		Files.write(conf, xml.getBytes(StandardCharsets.UTF_8));
		AdServer.start(copy.toFile());
		return copy;
	}

	/**
	 * Searches depth first, in child order, and returns the first ViewFlipper found, including the
	 * view itself; null when none is found.
	 */
	static ViewFlipper findFlipper(View view) {
		if (view instanceof ViewFlipper) {
			return (ViewFlipper) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewFlipper found = findFlipper(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

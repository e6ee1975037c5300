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
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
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
		assertEquals(20261201L, db.getRecommendAppVarsion());
		assertEquals("Sky Racer", db.getRecommendAppData(0).get(1).getName());
		assertEquals(2, db.getRecommendAppData(1).size());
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

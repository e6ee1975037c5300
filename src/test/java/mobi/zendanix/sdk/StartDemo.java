package mobi.zendanix.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.test.MainActivity;

/**
 * Starts the SDK demo as Android would, with the stub ad server up and the card mounted, and prints
 * its first screen, then the banner that shows once the served config has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDemo {

	@Test
	public void start() throws Exception {
		SdkTestSupport.prepare();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity:");
		print(main.getWindow().getDecorView(), "  ");
		SdkTestSupport.awaitInitData();
		ViewFlipper banner = ZendaNixSDKTest.findFlipper(main.getWindow().getDecorView());
		System.out.println("banner: " + (banner == null ? "none" : banner.getChildCount() + " slides, "
				+ (banner.getVisibility() == View.VISIBLE ? "visible" : "hidden")));
		for (RApp app : RAppService.getBannerApps(main)) {
			System.out.println("  " + app.getName() + "  " + app.getImageUrl());
		}
	}

	private static void print(View view, String indent) {
		if (view instanceof TextView) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}

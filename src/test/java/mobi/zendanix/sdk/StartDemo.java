/*
 * Prints, rather than asserts, what the demo shows when it starts: the text of its first screen,
 * then the banner's state once the SDK's data is stored, the banner apps with their image URLs,
 * and each scheduled alarm's action, time and interval. The first screen is printed before
 * awaitInitData, so it shows the state before any served data has arrived.
 */
package mobi.zendanix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.test.MainActivity;

/**
 * Starts the SDK demo as Android would, with the stub ad server up and the card mounted, and prints
 * its first screen, then the banner that shows once the served config has arrived, and the timed
 * notification's alarm.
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
		// findFlipper gives null when the window holds no ViewFlipper, printed as "none".
		System.out.println("banner: " + (banner == null ? "none" : banner.getChildCount() + " slides, "
				+ (banner.getVisibility() == View.VISIBLE ? "visible" : "hidden")));
		for (RApp app : RAppService.getBannerApps(main)) {
			System.out.println("  " + app.getName() + "  " + app.getImageUrl());
		}
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// The alarm may be scheduled only after the data has arrived, so this polls until one
		// exists or 20 s pass.
		SdkTestSupport.await("the timing alarm", () -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// %tR formats the trigger time in milliseconds as 24-hour hours and minutes, for
			// example 14:05.
			System.out.printf("alarm: %s at %tR, every %d ms%n", shadowOf(alarm.operation).getSavedIntent().getAction(),
					alarm.triggerAtTime, alarm.interval);
		}
	}

	/**
	 * Walks the tree depth first and prints each TextView's text with the same indent, so the
	 * nesting is not shown; views that are neither TextViews nor ViewGroups print nothing.
	 */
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

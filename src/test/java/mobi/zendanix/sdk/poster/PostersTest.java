/*
 * Drives the banner, popup and exit posters on the demo's served data, checking which app each
 * shows, what a tap downloads, and when a poster hides and comes back. The served poster images
 * are plain colours, so shown reads a bitmap's top-left pixel and maps it through SHOWN to an app
 * name, and downloaded pops the next started service intent to get the tapped app's title. Time
 * passes only through idle, which advances the main looper by whole seconds, so rotation and
 * reappearance can be checked at exact counts. Tests set a poster class's static curIndex by
 * reflection to fix which app is shown first.
 */
package mobi.zendanix.sdk.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mobi.zendanix.sdk.SdkTestSupport;
import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.service.DownloadService;
import mobi.zendanix.sdk.test.MainActivity;
import mobi.zendanix.sdk.view.FullView;
import mobi.zendanix.test.sdk.R;

/** The banner, popup and exit posters, started from the SDK demo on the served data. */
@RunWith(RobolectricTestRunner.class)
public class PostersTest {
	/** The served poster images are plain colours: which app a poster shows. */
	private static final Map<Integer, String> SHOWN = Map.of(0xfb8c00, "Tank Duel", 0x8e24aa, "Farm Days",
			0x00897b, "Ocean Quest", 0x6d4c41, "Block Tower", 0x3949ab, "Moto Rush", 0xc0ca33, "Cook Star");

	/**
	 * Built anew in setUp for every test, after the SDK has been prepared.
	 */
	private MainActivity activity;
	/**
	 * The activity's content view, which holds the demo's screen and the overlays that banner and
	 * exit posters add; last() reads its newest child.
	 */
	private ViewGroup content;

	@Before
	public void setUp() throws Exception {
		// The app's windows count as shown, as on a device, so that a ViewFlipper flips.
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		// Runs after the property is set, so that the activity built next has its windows marked
		// visible.
		SdkTestSupport.prepare();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The posters need the served lists, so each test starts only after they have been stored.
		SdkTestSupport.awaitInitData();
		content = activity.findViewById(android.R.id.content);
	}

	@After
	public void tearDown() {
		// Cleared so the setting does not carry over into later tests run in the same JVM.
		System.clearProperty("robolectric.areWindowsMarkedVisible");
	}

	@Test
	public void bannersRotateDownloadTheShownAppAndComeBackAfterClose() throws Exception {
		// The demo's start call: one NewBannerPoster over the demo's screen, a slide a banner app.
		assertEquals(2, content.getChildCount());
		// The demo's start call put one NewBannerPoster over the screen, so content holds two
		// children and this flipper is the banner's.
		ViewFlipper flipper = find(content, ViewFlipper.class);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		assertEquals("Tank Duel", shown(slide(flipper).getBackground()));
		// Five seconds flip the banner from Tank Duel to Farm Days; a tap on the slide then
		// downloads the app it shows.
		idle(5);
		assertEquals("Farm Days", shown(slide(flipper).getBackground()));
		slide(flipper).performClick();
		assertEquals("Farm Days", downloaded());
		((ViewGroup) slide(flipper)).getChildAt(0).performClick();
		// The slide's first child closes the banner, which stays gone for nine seconds and is
		// visible again at ten.
		assertEquals(View.GONE, flipper.getVisibility());
		idle(9);
		assertEquals(View.GONE, flipper.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, flipper.getVisibility());

		// Reset to 0 so BannerPoster starts at the first served banner app, Tank Duel.
		SdkTestSupport.setStatic(BannerPoster.class, "curIndex", 0);
		ZendaNixSDK.showBannerPoster(Constant.TOP, Constant.DOWNLOAD_BY_APP, true);
		// idle(0) runs only the tasks already due, which shows the poster whose display was
		// posted.
		idle(0);
		// The BannerPoster's overlay is the newest child of content, with the banner as its first
		// child.
		ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		ViewGroup banner = (ViewGroup) overlay.getChildAt(0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Tank Duel", shown(banner.getBackground()));
		banner.performClick();
		assertEquals("Tank Duel", downloaded());
		idle(5);
		assertEquals("Farm Days", shown(banner.getBackground()));
		banner.getChildAt(0).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		idle(9);
		assertEquals(View.GONE, overlay.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Coming back after the close, the banner shows Tank Duel rather than the Farm Days it
		// showed when closed.
		assertEquals("Tank Duel", shown(banner.getBackground()));
	}

	@Test
	public void popupsShowOverTheAppInstallOnTapAndHideOnCloseOrSkip() throws Exception {
		// Index 0 makes the popup open on Ocean Quest, the first popup app.
		SdkTestSupport.setStatic(PopupPoster.class, "curIndex", 0);
		activity.findViewById(R.id.popup).performClick();
		ViewGroup window = lastWindow();
		// The popup window is added at once but stays hidden for five seconds: gone at four,
		// visible at five.
		idle(4);
		assertEquals(View.GONE, window.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, window.getVisibility());
		assertEquals("Ocean Quest", shown(window.getChildAt(0).getBackground()));
		// A tap on the image downloads the app shown and removes the window.
		window.getChildAt(0).performClick();
		assertEquals("Ocean Quest", downloaded());
		assertFalse(windows().contains(window));

		// One chosen app once, while the demo's cycle goes on.
		ZendaNixSDK.showPopupPoster(0, Constant.DOWNLOAD_BY_APP, 1, true);
		// Index 1 picks Block Tower, the second and last popup app; its image's first child closes
		// it without a download.
		window = lastWindow();
		idle(0);
		assertEquals("Block Tower", shown(window.getChildAt(0).getBackground()));
		((ViewGroup) window.getChildAt(0)).getChildAt(0).performClick();
		assertFalse(windows().contains(window));
		assertNull(downloaded());
		idle(10); // the cycle's next turn, after the chosen last app

		// NewPopupPoster: the last app once, then a cycle that goes on after it.
		NewPopupPoster.getInstance(activity).show(0, Constant.DOWNLOAD_BY_APP, 1, true);
		idle(0);
		// NewPopupPoster adds a dim view to content and shows its app in a dialog's FullView; the
		// left button closes both without a download.
		View dim = content.getChildAt(content.getChildCount() - 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		FullView full = find(dialog.getWindow().getDecorView(), FullView.class);
		assertEquals(View.VISIBLE, dim.getVisibility());
		assertEquals("Block Tower", shown(full.getShowIv().getBackground()));
		full.getLeftBtn().performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, dim.getVisibility());
		assertNull(downloaded());
		// Without an index the cycle goes on after Block Tower at index 1, the last of two, and so
		// wraps to Ocean Quest at index 0; the right button downloads it and closes the dialog and
		// dim view.
		NewPopupPoster.getInstance(activity).show(0, Constant.DOWNLOAD_BY_APP, true);
		idle(0);
		dim = content.getChildAt(content.getChildCount() - 1);
		dialog = ShadowDialog.getLatestDialog();
		full = find(dialog.getWindow().getDecorView(), FullView.class);
		assertEquals("Ocean Quest", shown(full.getShowIv().getBackground()));
		full.getRightBtn().performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, dim.getVisibility());
		assertEquals("Ocean Quest", downloaded());
	}

	@Test
	public void exitPostersOfferAnAppAndConfirmEndsTheApp() throws Exception {
		SdkTestSupport.setStatic(ExitPoster.class, "curIndex", 0);
		// Back shows the ExitPoster overlay; in its panel, child 0 downloads the app shown, child
		// 2 closes and child 1 confirms the exit.
		pressBack();
		View overlay = content.getChildAt(content.getChildCount() - 1);
		ViewGroup panel = (ViewGroup) ((ViewGroup) overlay).getChildAt(0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Moto Rush", shown(panel.getBackground()));
		panel.getChildAt(0).performClick();
		assertEquals("Moto Rush", downloaded());
		panel.getChildAt(2).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		// The next back shows the next exit app, Cook Star.
		pressBack();
		panel = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals("Cook Star", shown(panel.getBackground()));
		View confirm = panel.getChildAt(1);
		// Confirming asks for exit status 0 and stores alreadyExits as true.
		assertEquals(0, SdkTestSupport.exitStatus(() -> confirm.performClick()));
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean("alreadyExits", false));

		// The demo's exit button opens NewExitPoster in a dialog with a dim view: the left button
		// closes both, the next press shows Cook Star, and the right button asks for exit status
		// 0.
		SdkTestSupport.setStatic(NewExitPoster.class, "curIndex", 0);
		activity.findViewById(R.id.exit).performClick();
		View dim = content.getChildAt(content.getChildCount() - 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		FullView full = find(dialog.getWindow().getDecorView(), FullView.class);
		assertEquals(View.VISIBLE, dim.getVisibility());
		assertEquals("Moto Rush", shown(full.getShowIv().getBackground()));
		full.getLeftBtn().performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, dim.getVisibility());
		activity.findViewById(R.id.exit).performClick();
		FullView next = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FullView.class);
		assertEquals("Cook Star", shown(next.getShowIv().getBackground()));
		assertEquals(0, SdkTestSupport.exitStatus(() -> next.getRightBtn().performClick()));
	}

	@Test
	public void rotationWrapsAndATapTakesTheAppShown() throws Exception {
		// Starting at index 1 of two banner apps shows Farm Days, and five seconds later rotation
		// wraps to Tank Duel.
		SdkTestSupport.setStatic(BannerPoster.class, "curIndex", 1);
		ZendaNixSDK.showBannerPoster(Constant.BOTTOM, Constant.DOWNLOAD_BY_APP, true);
		idle(0);
		View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals("Farm Days", shown(banner.getBackground()));
		banner.performClick();
		assertEquals("Farm Days", downloaded());
		idle(5);
		assertEquals("Tank Duel", shown(banner.getBackground()));

		SdkTestSupport.setStatic(PopupPoster.class, "curIndex", 1);
		ZendaNixSDK.showPopupPoster(0, Constant.DOWNLOAD_BY_APP, true);
		ViewGroup window = lastWindow();
		idle(0);
		// The popup starts at index 1, Block Tower, and ten seconds later shows Ocean Quest,
		// wrapping as the banner did.
		assertEquals("Block Tower", shown(window.getChildAt(0).getBackground()));
		window.getChildAt(0).performClick();
		assertEquals("Block Tower", downloaded());
		idle(10);
		assertEquals("Ocean Quest", shown(window.getChildAt(0).getBackground()));

		// The exit poster starts at index 1, Cook Star, and the next back wraps to Moto Rush.
		SdkTestSupport.setStatic(ExitPoster.class, "curIndex", 1);
		pressBack();
		ViewGroup panel = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals("Cook Star", shown(panel.getBackground()));
		panel.getChildAt(0).performClick();
		assertEquals("Cook Star", downloaded());
		pressBack();
		panel = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals("Moto Rush", shown(panel.getBackground()));
	}

	@Test
	public void exitWithoutAnImageShowsThePlainDialog() throws Exception {
		// With the exit images deleted from every version folder, both exit posters fall back to a
		// plain dialog.
		for (File version : new File(Constant.PosterDirectory).listFiles()) {
			new File(version, "exit_moto").delete();
			new File(version, "exit_cook").delete();
		}
		int views = content.getChildCount();
		pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，您忍心离开吗？", shadowOf(dialog).getMessage().toString());
		// The overlay added by the back press stays gone while the plain dialog shows.
		assertEquals(View.GONE, content.getChildAt(views).getVisibility());
		// The negative button only closes the dialog; at the next back, the positive button asks
		// for exit status 0.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		pressBack();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, SdkTestSupport.exitStatus(() -> {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// idle runs inside the blocked-exit call, so an exit made from a posted task is caught
			// as well.
			idle(0);
		}));

		activity.findViewById(R.id.exit).performClick();
		AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，您忍心离开吗？", shadowOf(plain).getMessage().toString());
		assertEquals(0, SdkTestSupport.exitStatus(() -> {
			plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
		}));
	}

	@Test
	public void randomPopupStaysWithinTheList() throws Exception {
		// Index -1 picks a random app: on each of twenty tries the popup must show a known image
		// and a tap must download that same app.
		for (int i = 0; i < 20; i++) {
			ZendaNixSDK.showPopupPoster(0, Constant.DOWNLOAD_BY_APP, -1, true);
			ViewGroup window = lastWindow();
			idle(0);
			assertEquals(View.VISIBLE, window.getVisibility());
			String name = shown(window.getChildAt(0).getBackground());
			window.getChildAt(0).performClick();
			assertEquals(name, downloaded());
		}
	}

	@Test
	public void anIndexPastTheEndOfAShorterListStartsOver() throws Exception {
		// Each served list holds two apps; 2 is where a former, longer list left the index.
		SdkTestSupport.setStatic(BannerPoster.class, "curIndex", 2);
		// Index 2 is past the end of every two-app list, so each poster starts over at its first
		// app: Tank Duel, Ocean Quest, Ocean Quest, Moto Rush and Moto Rush.
		ZendaNixSDK.showBannerPoster(Constant.TOP, Constant.DOWNLOAD_BY_APP, true);
		idle(0);
		assertEquals("Tank Duel", shown(((ViewGroup) last()).getChildAt(0).getBackground()));
		SdkTestSupport.setStatic(PopupPoster.class, "curIndex", 2);
		ZendaNixSDK.showPopupPoster(0, Constant.DOWNLOAD_BY_APP, true);
		idle(0);
		assertEquals("Ocean Quest", shown(lastWindow().getChildAt(0).getBackground()));
		SdkTestSupport.setStatic(NewPopupPoster.class, "curIndex", 2);
		NewPopupPoster.getInstance(activity).show(0, Constant.DOWNLOAD_BY_APP, true);
		idle(0);
		assertEquals("Ocean Quest", shown(dialogView().getShowIv().getBackground()));
		SdkTestSupport.setStatic(ExitPoster.class, "curIndex", 2);
		pressBack();
		assertEquals("Moto Rush", shown(((ViewGroup) last()).getChildAt(0).getBackground()));
		SdkTestSupport.setStatic(NewExitPoster.class, "curIndex", 2);
		activity.findViewById(R.id.exit).performClick();
		assertEquals("Moto Rush", shown(dialogView().getShowIv().getBackground()));
	}

	@Test
	public void postersShownAgainOrClosedLeaveNothingBehind() throws Exception {
		// closed by hand after a tap on the close area: the reappearance is off too
		BannerPoster banner = BannerPoster.getInstance(activity);
		// The banner is shown, its close area is tapped, and close is called; ten seconds later
		// the overlay is still gone, so no reappearance was left scheduled.
		banner.show(Constant.TOP, Constant.DOWNLOAD_BY_APP, true);
		idle(0);
		View overlay = last();
		((ViewGroup) ((ViewGroup) overlay).getChildAt(0)).getChildAt(0).performClick();
		banner.close();
		idle(10);
		assertEquals(View.GONE, overlay.getVisibility());

		// shown again, the new banner takes the former one's place, and hide reaches it
		int views = content.getChildCount();
		NewBannerPoster newBanner = NewBannerPoster.getInstance(activity);
		newBanner.show(0, Constant.DOWNLOAD_BY_APP, NewBannerPoster.TO_UP, true);
		newBanner.show(0, Constant.DOWNLOAD_BY_APP, NewBannerPoster.TO_UP, true);
		// A second show of NewBannerPoster replaces the first, so content gains only one child,
		// and hide then reaches the banner that remains.
		assertEquals(views + 1, content.getChildCount());
		newBanner.hide();
		assertEquals(View.GONE, find(last(), ViewFlipper.class).getVisibility());

		ZendaNixSDK.showPopupPoster(0, Constant.DOWNLOAD_BY_APP, 0, true);
		idle(0);
		ViewGroup window = lastWindow();
		assertEquals(View.VISIBLE, window.getVisibility());
		// Showing the popup again removes the window of the former one.
		ZendaNixSDK.showPopupPoster(0, Constant.DOWNLOAD_BY_APP, 1, true);
		assertFalse(windows().contains(window));

		NewPopupPoster popups = NewPopupPoster.getInstance(activity);
		popups.show(0, Constant.DOWNLOAD_BY_APP, 0, true);
		idle(0);
		View dim = last();
		assertEquals(View.VISIBLE, dim.getVisibility());
		// Showing NewPopupPoster again takes the former dim view out of content.
		popups.show(0, Constant.DOWNLOAD_BY_APP, 1, true);
		assertNull(dim.getParent());

		pressBack();
		overlay = last();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// close on ExitPoster's instance hides the overlay that the back press opened.
		ExitPoster.getInstance(activity).close();
		assertEquals(View.GONE, overlay.getVisibility());

		// the popup cycle ends with its Activity
		popups.show(0, Constant.DOWNLOAD_BY_APP, true);
		idle(0);
		Dialog shown = ShadowDialog.getLatestDialog();
		activity.finish();
		idle(10);
		// After finish no new dialog is shown within ten seconds, so the popup cycle stopped with
		// the activity.
		assertEquals(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	@Config(qualifiers = "land")
	public void bannersSpanTheScreenInLandscape() throws Exception {
		// In landscape, both the NewBannerPoster's container and the BannerPoster's banner are as
		// wide as the display.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, ((View) find(content, ViewFlipper.class).getParent()).getLayoutParams().width);
		ZendaNixSDK.showBannerPoster(Constant.TOP, Constant.DOWNLOAD_BY_APP, true);
		assertEquals(width, ((ViewGroup) last()).getChildAt(0).getLayoutParams().width);
	}

	private View last() {
		return content.getChildAt(content.getChildCount() - 1);
	}

	private static FullView dialogView() {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FullView.class);
	}

	private static void idle(int seconds) {
		// Advances the main looper's clock and runs the tasks due in that time; 0 runs only those
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void pressBack() {
		// Both the down and the up events are sent, as a real key press would send them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String shown(Drawable image) {
		// The mask drops the alpha byte so that the key is the plain RGB colour; an unknown colour
		// gives null.
		return SHOWN.get(((BitmapDrawable) image).getBitmap().getPixel(0, 0) & 0xffffff);
	}

	private static View slide(ViewFlipper flipper) {
		return ((ViewGroup) flipper.getCurrentView()).getChildAt(0);
	}

	/** The title of the app whose download a tap started, or null when none started. */
	private static String downloaded() {
		// getNextStartedService removes the intent it returns, so each call only sees services
		// started since the last call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			return null;
		}
		// Any service started by a tap must be DownloadService, or the test fails here.
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("mTitle");
	}

	private static List<View> windows() {
		Object manager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
	}

	private static ViewGroup lastWindow() {
		List<View> views = windows();
		// The window added most recently, which is the popup just shown.
		return (ViewGroup) views.get(views.size() - 1);
	}

	/**
	 * Searches depth first, in child order, and returns the first view of the type, including the
	 * view itself; null when none matches.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

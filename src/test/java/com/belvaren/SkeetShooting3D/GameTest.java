/*
 * Robolectric tests that drive the game's screens by clicking the buttons that show given labels,
 * then check which activity each click starts, what it shows and what it stores. The helpers form
 * a chain: start builds a screen, press clicks a label on it, and follow takes the intent the
 * click started and launches that activity. The tests and the activities share state through
 * SettingsStorage on the same Application. A test writes a value there before starting a screen
 * and reads it back after a click or a pause. The two result tests check the scoring rules, from
 * the points label down to the bands of the progress bar.
 */
package com.belvaren.SkeetShooting3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.belvaren.SkeetShooting3D.activity.ModeSelectionActivity;
import com.belvaren.SkeetShooting3D.activity.OptionsActivity;
import com.belvaren.SkeetShooting3D.activity.ResultActivity;
import com.belvaren.SkeetShooting3D.activity.StartActivity;
import com.belvaren.SkeetShooting3D.common.ClayShooter;
import com.belvaren.SkeetShooting3D.data.SettingsStorage;
import com.belvaren.SkeetShooting3D.playgame.R;
import com.belvaren.SkeetShooting3D.playgame.UnityPlayerProxyActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built on the Application that the activities run in, so values written here are the ones the
	 * screens read, and the screens' saves show up here.
	 */
	private final SettingsStorage storage = new SettingsStorage(app);

	/**
	 * setup runs the lifecycle through create, start, resume and visible, so the window exists and
	 * the views are laid out before a test measures or draws them.
	 */
	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each started activity can
	 * be followed only once. If nothing was started, the intent is null and the test fails there.
	 * The new activity is built with that intent, so its extras reach it.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Finds the button by its shown text rather than by id, and fails with the label text as the
	 * message if no view shows it. Returns the same activity so calls can be chained.
	 */
	private static <T extends Activity> T press(T activity, int label) {
		View button = find(activity.getWindow().getDecorView(), activity.getString(label));
		assertNotNull(activity.getString(label), button);
		button.performClick();
		return activity;
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose text equals the
	 * label. Buttons match too, since Button extends TextView. Returns null when no view matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * height is a long because Math.round(double) returns a long, and assertEquals widens the int
	 * height. For example, a screen 720 px wide expects 50 * 720 / 320 = 112.5, which rounds to
	 * 113.
	 */
	private static void assertBanner(Activity activity, int width, long height) {
		ViewGroup.LayoutParams params = activity.findViewById(R.id.bannerPlaceholder).getLayoutParams();
		assertEquals(width, params.width);
		assertEquals(height, params.height);
	}

	@Test
	public void startShowsStartScreen() {
		// The flag is set before the screen starts so the test can show that StartActivity clears
		// it (checked at the end).
		storage.setSkipUnityFlag(true);
		StartActivity start = start(StartActivity.class);
		assertTrue(app instanceof ClayShooter);
		assertNotNull(ScoreloopManagerSingleton.get());
		for (int label : new int[] { R.string.start_play, R.string.start_options, R.string.start_help,
				R.string.start_scoreboards, R.string.start_exit }) {
			assertNotNull(find(start.getWindow().getDecorView(), start.getString(label)));
		}
		DisplayMetrics metrics = start.getResources().getDisplayMetrics();
		assertBanner(start, metrics.widthPixels, Math.round(50 * metrics.widthPixels / 320.0));
		// Exactly one service connection must be bound while the start screen is up.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertFalse(storage.getSkipUnityFlag());
	}

	@Test
	public void playOpensModeSelection() {
		ModeSelectionActivity modes = follow(press(start(StartActivity.class), R.string.start_play),
				ModeSelectionActivity.class);
		assertNotNull(find(modes.getWindow().getDecorView(), modes.getString(R.string.mode_single)));
	}

	@Test
	public void optionsShowAndStoreSettings() {
		OptionsActivity options = follow(press(start(StartActivity.class), R.string.start_options),
				OptionsActivity.class);
		Spinner quality = (Spinner) options.findViewById(R.id.options_selected_quality);
		SeekBar sound = (SeekBar) options.findViewById(R.id.options_selected_soundlevel);
		// A fresh storage gives the screen these defaults: quality "Good" and sound 50.
		assertEquals("Good", quality.getSelectedItem());
		assertEquals(50, sound.getProgress());
		// Position 5 is stored as quality level 5 and shows as "Fantastic" when the screen is
		// reopened.
		quality.setSelection(5);
		sound.setProgress(80);
		assertTrue(press(options, R.string.options_savesettings).isFinishing());
		assertEquals(5, storage.getQualityLevel());
		assertEquals(80, storage.getSoundlevel());

		// A second, fresh screen must load the saved values. Its own changes are stored by pause()
		// alone, without pressing save.
		ActivityController<OptionsActivity> again = Robolectric.buildActivity(OptionsActivity.class).setup();
		quality = (Spinner) again.get().findViewById(R.id.options_selected_quality);
		sound = (SeekBar) again.get().findViewById(R.id.options_selected_soundlevel);
		assertEquals("Fantastic", quality.getSelectedItem());
		assertEquals(80, sound.getProgress());
		quality.setSelection(1);
		sound.setProgress(20);
		again.pause();
		assertEquals(1, storage.getQualityLevel());
		assertEquals(20, storage.getSoundlevel());
	}

	@Test
	public void helpShowsDialog() {
		StartActivity start = press(start(StartActivity.class), R.string.start_help);
		// The latest dialog must be the one the help button opened, with the help title, the help
		// text and the platform's OK button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(start.getString(R.string.start_help_title), shadowOf(dialog).getTitle());
		assertEquals(start.getString(R.string.start_help_content), shadowOf(dialog).getMessage());
		assertEquals(start.getString(android.R.string.ok),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void scoreboardsOpenLeaderboards() {
		follow(press(start(StartActivity.class), R.string.start_scoreboards), LeaderboardsScreenActivity.class);
	}

	@Test
	public void exitMovesTaskToBack() {
		// Exit must move the task to the back; the test does not check whether the activity
		// finishes.
		assertTrue(shadowOf(press(start(StartActivity.class), R.string.start_exit)).isTaskMovedToBack());
	}

	@Test
	public void modesOpenPlayer() {
		ModeSelectionActivity modes = follow(press(start(StartActivity.class), R.string.start_play),
				ModeSelectionActivity.class);
		// Both presses are made on the same mode screen, and each press queues its own intent for
		// follow. The single mode stores game mode 0 and the double mode stores 1.
		UnityPlayerProxyActivity player = follow(press(modes, R.string.mode_single), UnityPlayerProxyActivity.class);
		assertEquals(0, storage.getGameMode());
		assertNotNull(player.findViewById(R.id.player_content));
		DisplayMetrics metrics = player.getResources().getDisplayMetrics();
		// Fails when width and height are equal; the player screen's width and height must differ.
		assertNotEquals(metrics.widthPixels, metrics.heightPixels);
		assertBanner(player, metrics.widthPixels, Math.round(50 * metrics.widthPixels / 320.0));
		follow(press(modes, R.string.mode_double), UnityPlayerProxyActivity.class);
		assertEquals(1, storage.getGameMode());
	}

	@Test
	public void roundEndShowsResult() {
		storage.saveResult(10, 8, 0);
		storage.setSkipUnityFlag(true);
		// With a result saved and the flag set, the mode screen goes straight to ResultActivity
		// and clears the flag. The expected 850 is the 800 plus 50 that the bar comment below
		// splits out.
		ResultActivity result = follow(start(ModeSelectionActivity.class), ResultActivity.class);
		assertFalse(storage.getSkipUnityFlag());
		assertEquals("850", text(result, R.id.result_pointslabel));
		assertEquals(result.getString(R.string.result_statusgood), text(result, R.id.result_details));
		View bar = result.findViewById(R.id.result_progress);
		Bitmap pixels = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(pixels));
		// of 1110: 800 for the clays (72 %), 50 for the shells (4 %), the rest missed
		assertEquals(0xff33b5e5, pixels.getPixel(bar.getWidth() * 70 / 100, 1));
		// 800 / 1110 is about 72 % and 50 / 1110 about 4.5 %, so x at 74 % lies in the shells'
		// band of about 72 to 76.5 %.
		assertEquals(0xff99cc00, pixels.getPixel(bar.getWidth() * 74 / 100, 1));
		// 78 % is past both scoring bands, in the missed part.
		assertEquals(0xffff4444, pixels.getPixel(bar.getWidth() * 78 / 100, 1));
		assertEquals(result.getString(R.string.result_scores_working), text(result, R.id.result_scoreloopstatus));
		// Before the looper idles, the status shows the working text. Idling the main looper for
		// one second runs the posted work, after which the status shows the done text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(result.getString(R.string.result_scores_done), text(result, R.id.result_scoreloopstatus));
	}

	@Test
	public void resultRules() {
		storage.saveResult(5, 3, 4); // clays and shells left: abandoned
		// Each start reads the stored result again, so every saveResult below is checked on a
		// freshly started screen.
		ResultActivity result = start(ResultActivity.class);
		// An abandoned round shows the bad title in place of a number, and the scores are not
		// sent.
		assertEquals(result.getString(R.string.result_titlebad), text(result, R.id.result_pointslabel));
		assertEquals(result.getString(R.string.result_statusbad), text(result, R.id.result_details));
		assertEquals(result.getString(R.string.result_scores_denied), text(result, R.id.result_scoreloopstatus));
		storage.saveResult(0, 6, 4); // out of shells: finished
		assertEquals("600", text(start(ResultActivity.class), R.id.result_pointslabel));
		storage.saveResult(12, 0, 0); // nothing hit: no bonus for the shells left
		assertEquals("0", text(start(ResultActivity.class), R.id.result_pointslabel));
	}
}

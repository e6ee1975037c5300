package com.belvaren.SkeetShooting3D;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belvaren.SkeetShooting3D.activity.StartActivity;

/** Starts the game as Android would and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName() + " > "
				+ start.getClass().getSimpleName());
		print(start.getWindow().getDecorView(), "");
	}

	/** Indents by nesting below the content view; what lies outside it (a title bar) is not indented. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			boolean inside = !indent.isEmpty() || view.getId() == android.R.id.content;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), inside ? indent + "  " : indent);
			}
		}
	}
}

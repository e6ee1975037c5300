/*
 * Stand-in for Scoreloop's leaderboard screen (an outside leaderboard service, not rebuilt): a
 * plain list, built in code, of the scores kept by the manager, best first, per mode.
 */
package com.scoreloop.client.android.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class LeaderboardsScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder("Leaderboards\n");
		Map<Integer, List<Double>> scores = ScoreloopManagerSingleton.get().getScores();
		if (scores.isEmpty()) {
			text.append("\nNo scores yet\n");
		}
		for (Map.Entry<Integer, List<Double>> mode : scores.entrySet()) {
			text.append("\nMode ").append(mode.getKey()).append('\n');
			List<Double> sorted = new ArrayList<Double>(mode.getValue());
			Collections.sort(sorted, Collections.reverseOrder());
			for (int i = 0; i < sorted.size(); i++) {
				text.append(i + 1).append(". ").append(sorted.get(i).intValue()).append('\n');
			}
		}
		TextView list = new TextView(this);
		list.setText(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}
}

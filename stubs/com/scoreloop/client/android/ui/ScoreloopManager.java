/*
 * Stand-in for the Scoreloop manager (an outside leaderboard service, not rebuilt). It keeps the
 * submitted scores in memory, per mode, and answers the observer on the main looper a moment
 * later, as the server's reply would come, with status OK and no error.
 */
package com.scoreloop.client.android.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.os.Handler;
import android.os.Looper;

public class ScoreloopManager {

	private static final int STATUS_OK = 1;
	private static final long REPLY_DELAY_MS = 500;

	private final Map<Integer, List<Double>> mScores = new TreeMap<Integer, List<Double>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnScoreSubmitObserver mObserver;

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		mObserver = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		List<Double> scores = mScores.get(mode);
		if (scores == null) {
			scores = new ArrayList<Double>();
			mScores.put(mode, scores);
		}
		scores.add(score);
		final OnScoreSubmitObserver observer = mObserver;
		if (observer != null) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					observer.onScoreSubmit(STATUS_OK, null);
				}
			}, REPLY_DELAY_MS);
		}
	}

	Map<Integer, List<Double>> getScores() {
		return mScores;
	}
}

/*
 * Stand-in for Scoreloop's manager singleton (an outside leaderboard service, not rebuilt). init
 * makes the manager, get hands it out (and, like the real one, throws IllegalStateException before
 * init), destroy drops it.
 */
package com.scoreloop.client.android.ui;

import android.content.Context;

public class ScoreloopManagerSingleton {

	private static ScoreloopManager sManager;

	public static void init(Context context, String secret) {
		sManager = new ScoreloopManager();
	}

	public static ScoreloopManager get() {
		if (sManager == null) {
			throw new IllegalStateException("ScoreloopManagerSingleton.init() was not called");
		}
		return sManager;
	}

	public static void destroy() {
		sManager = null;
	}
}

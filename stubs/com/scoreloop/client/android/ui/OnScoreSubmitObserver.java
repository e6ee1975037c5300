/*
 * Stand-in for Scoreloop's score observer (an outside leaderboard service, not rebuilt): told
 * whether a score handed to the manager was submitted.
 */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {

	void onScoreSubmit(int status, Exception error);
}

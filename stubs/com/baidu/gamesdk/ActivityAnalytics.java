/*
 * Stand-in for Baidu's game SDK, which no registry serves; a game's real build links Baidu's jar
 * instead. Only the members the Baidu channel calls are here.
 */
package com.baidu.gamesdk;

import android.app.Activity;

/** The activity analytics; notes its last lifecycle call in {@link #state}. */
public class ActivityAnalytics {
	public static String state;

	public ActivityAnalytics(Activity activity) {
		state = "created";
	}

	public void onResume() {
		state = "resume";
	}

	public void onPause() {
		state = "pause";
	}
}

/*
 * Stand-in for Baidu's game SDK, which no registry serves; a game's real build links Baidu's jar
 * instead. Only the members the Baidu channel calls are here.
 */
package com.baidu.gamesdk;

import android.app.Activity;

/** The activity ad page; notes its last lifecycle call in {@link #state}. */
public class ActivityAdPage {
	public interface Listener {
		void onClose();
	}

	public static String state;

	public ActivityAdPage(Activity activity, Listener listener) {
		state = "created";
	}

	public void onResume() {
		state = "resume";
	}

	public void onPause() {
		state = "pause";
	}

	public void onStop() {
		state = "stop";
	}

	public void onDestroy() {
		state = "destroy";
	}
}

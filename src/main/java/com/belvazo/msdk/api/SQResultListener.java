/*
 * Platform answers the game through this, with either a Bundle or a code and message.
 */
package com.belvazo.msdk.api;

import android.os.Bundle;

/**
 * Result of an SDK call, handed back to the game.
 */
public interface SQResultListener {
	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}

/*
 * Writes the SDK's debug messages to Android's log under one shared tag.
 */
package com.belvazo.msdk;

import android.util.Log;

/**
 * The SDK's shared services for its platform channels.
 */
public class BelvaZoCore {
	private static final String TAG = "BelvaZoMSDK";

	public static void sendLog(String msg) {
		Log.d(TAG, msg);
	}
}

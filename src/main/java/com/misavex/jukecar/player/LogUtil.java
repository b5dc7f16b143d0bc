package com.misavex.jukecar.player;

import android.util.Log;

/**
 * Logging helper used across the app.
 */
public class LogUtil {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}

/*
 * Stand-in for the Google Play services analytics Tracker: logs each hit.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String name;

	Tracker(String name) {
		this.name = name;
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", name + " " + params);
	}
}

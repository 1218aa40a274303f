/*
 * Static helpers with no mutable state: each of the five level methods hands its message straight
 * to android.util.Log under TAG.
 */
package se.calronor.tvapp.core.common;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes to the Android log under one tag and sends tracked events to analytics.
 */
public class Logger {

	public static final String TAG = "TVListings";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Flurry gets the value as the one entry of a fresh map, under the key "value".
	 */
	public static void trackEvent(String event, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("value", value);
		FlurryAgent.logEvent(event, params);
	}
}

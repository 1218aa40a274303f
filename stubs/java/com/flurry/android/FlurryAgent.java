package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (the served SDK has no onStartSession(Context, String)).
 * It sends nothing anywhere: sessions and events go to the Android log under the tag "Flurry".
 */
public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.i("Flurry", "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i("Flurry", "end session " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("Flurry", "event " + eventId + " " + parameters);
	}
}

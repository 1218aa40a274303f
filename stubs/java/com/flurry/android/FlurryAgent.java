package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (the served SDK has no onStartSession(Context, String)).
 * It sends nothing anywhere: sessions and events go to the Android log under the tag "Flurry".
 */
public class FlurryAgent {

	private static int openSessions = 0;

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
		Log.i("Flurry", "start session " + context.getClass().getSimpleName() + " (" + openSessions + " open)");
	}

	public static synchronized void onEndSession(Context context) {
		openSessions--;
		Log.i("Flurry", "end session " + context.getClass().getSimpleName() + " (" + openSessions + " open)");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("Flurry", "event " + eventId + " " + parameters);
	}
}

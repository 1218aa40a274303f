package se.calronor.tvapp.core.common;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import se.calronor.tvapp.core.markets.MarketStrategy;
import se.calronor.tvapp.core.markets.MarketUSA;

/**
 * The market in use and the values saved in the default shared preferences.
 */
public class ApplicationSettings {

	private static final MarketStrategy marketStrategy = new MarketUSA();

	/**
	 * Last value of the 24 hour clock setting, for callers that have no Context.
	 */
	public static Boolean use24hFormat = false;

	public static MarketStrategy getMarketStrategy() {
		return marketStrategy;
	}

	public static void savePrefsValue(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static String getPrefsValue(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static String getZipCode(Context context) {
		return getPrefsValue(context, "prefs_zip", "");
	}

	public static String getProvider(Context context) {
		return getPrefsValue(context, "prefs_provider", "");
	}

	public static String getProviderLongName(Context context) {
		return getPrefsValue(context, "prefs_provider_long", "");
	}

	public static String getNumberOfChannelsForProvider(Context context) {
		return getPrefsValue(context, "prefs_no_of_channels", "");
	}

	/**
	 * Reads the setting when given a Context; with null it answers the last value read or set.
	 */
	public static boolean use24hourClock(Context context) {
		if (context != null) {
			use24hFormat = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_24h_format", false);
		}
		return use24hFormat;
	}

	/**
	 * True when an installed app takes the Logitech Harmony change-channel intent.
	 */
	public static boolean showConnectWithLogitechHarmony(Context context) {
		Intent intent = new Intent("com.logitech.harmonyremote.CHANGECHANNEL");
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}

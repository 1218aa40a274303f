package se.calronor.tvapp.core.common;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import se.calronor.tvapp.core.data.tasks.WebServiceCallTask;
import se.calronor.tvapp.core.data.tasks.WebServiceTaskCallback;

/**
 * Converts between the service's times and the device's zone, and keeps the offset of the
 * service's clock. The service sends its times in its own zone (US Eastern).
 */
public class TimeUtil {

	private static final TimeZone SERVICE_ZONE = TimeZone.getTimeZone("America/New_York");

	/** Times as the service sends them, e.g. "2026-12-16 20:30:00" */
	public static final SimpleDateFormat INPUT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	public static final SimpleDateFormat WEEKDAY = new SimpleDateFormat("EEEE", Locale.US);
	public static final SimpleDateFormat TIME_24H = new SimpleDateFormat("HH:mm", Locale.US);
	public static final SimpleDateFormat TIME_12H = new SimpleDateFormat("h:mm a", Locale.US);

	/** Clock texts already made, keyed by the service's time text; cleared when the clock setting changes */
	public static final HashMap<String, String> timesCache = new HashMap<String, String>();

	/** A TV day starts at this hour; programs before it belong to the day before. */
	private static final int TV_DAY_START_HOUR = 5;

	/** Service clock minus device clock, in ms */
	private static long serverTimeOffset = 0L;

	static {
		INPUT_FORMAT.setTimeZone(SERVICE_ZONE);
	}

	/**
	 * Asks the service for its clock off the main thread and keeps the difference to this one.
	 * Must be called on the UI thread.
	 */
	public static void updateServerTimeOffset() {
		WebServiceCallTask task = new WebServiceCallTask(new WebServiceTaskCallback() {
			public void onSuccess(String xml) {
				try {
					long serverTime = INPUT_FORMAT.parse(xml.replaceAll("<[^>]*>", "").trim()).getTime();
					serverTimeOffset = serverTime - System.currentTimeMillis();
					Logger.d("Server time offset = " + serverTimeOffset + " ms");
				} catch (ParseException e) {
					Logger.w("Failed updating server time offset " + e);
				}
			}

			public void onConnectionDown() {
				Logger.w("Failed updating server time offset, connection down");
			}

			public void onMaintenanceDowntime(String downtime) {
				Logger.w("Failed updating server time offset, service in maintenance");
			}
		}, true, 0);
		task.execute(ApplicationSettings.getMarketStrategy().getUrlTime());
	}

	public static Date getDateWithServerOffset() {
		return new Date(System.currentTimeMillis() + serverTimeOffset);
	}

	/**
	 * Now by the service's clock, rounded down to the half hour when asked.
	 */
	public static Date getDateWithServerOffset(boolean roundToHalfHour) {
		Date now = getDateWithServerOffset();
		if (!roundToHalfHour) {
			return now;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) < 30 ? 0 : 30);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date getFormattedTimeWithServerOffset(int addedMinutes, boolean roundToHalfHour) {
		return new Date(getDateWithServerOffset(roundToHalfHour).getTime() + addedMinutes * DateUtils.MINUTE_IN_MILLIS);
	}

	public static String getFormattedTime(Date date, Context context) {
		return getTimeAsLocal(date, false, ApplicationSettings.use24hourClock(context));
	}

	public static boolean isToday(Date date) {
		return dayNumber(date, 0) == dayNumber(getDateWithServerOffset(), 0);
	}

	/** The Date a program that the service lists at this time starts; null if unreadable */
	public static Date getAsLocal(String serviceTime) {
		try {
			return INPUT_FORMAT.parse(serviceTime);
		} catch (ParseException e) {
			Logger.e("Unreadable service time " + serviceTime);
			return null;
		}
	}

	public static Date getAsLocal(Date date) {
		return date;
	}

	/** The device's clock text for a time the service sent */
	public static String getTimeAsLocal(String serviceTime, boolean useCache, boolean use24h) {
		String cached = useCache ? timesCache.get(serviceTime) : null;
		if (cached != null) {
			return cached;
		}
		String local = getTimeAsLocal(getAsLocal(serviceTime), false, use24h);
		if (useCache) {
			timesCache.put(serviceTime, local);
		}
		return local;
	}

	public static String getTimeAsLocal(Date date, boolean useCache, boolean use24h) {
		return (use24h ? TIME_24H : TIME_12H).format(date);
	}

	/** The service's text for an instant given as epoch milliseconds text */
	public static String getAsServerTime(String millis) {
		return INPUT_FORMAT.format(new Date(Long.parseLong(millis)));
	}

	/** Minutes the device's zone is ahead of GMT now, which the service cuts TV days by */
	public static int getOffsetFromGMT() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	/** Reads a service time */
	public static Date parseWithOffset(String serviceTime) {
		return getAsLocal(serviceTime);
	}

	/** TV days from today's to the one that holds this date, in the device's zone */
	public static int getAddedTVDaysForDate(Date date) {
		return dayNumber(date, TV_DAY_START_HOUR) - dayNumber(getDateWithServerOffset(), TV_DAY_START_HOUR);
	}

	/** True in the night hours that still belong to yesterday's TV day */
	public static boolean shouldUseSameDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getDateWithServerOffset());
		return cal.get(Calendar.HOUR_OF_DAY) < TV_DAY_START_HOUR;
	}

	/** Re-reads the device's zone */
	public static void initDST() {
		TimeZone zone = TimeZone.getDefault();
		WEEKDAY.setTimeZone(zone);
		TIME_24H.setTimeZone(zone);
		TIME_12H.setTimeZone(zone);
		timesCache.clear();
	}

	/** Local calendar days since the epoch of the day that starts at startHour */
	private static int dayNumber(Date date, int startHour) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR_OF_DAY, -startHour);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return (int) (utc.getTimeInMillis() / DateUtils.DAY_IN_MILLIS);
	}
}

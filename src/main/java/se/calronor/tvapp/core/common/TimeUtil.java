package se.calronor.tvapp.core.common;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import se.calronor.tvapp.core.data.http.HttpRequestHelper;

/**
 * Converts between the service's times and the device's zone, and keeps the offset of the
 * service's clock. The service sends its times in its own zone (US Eastern).
 */
public class TimeUtil {

	public static final TimeZone SERVICE_ZONE = TimeZone.getTimeZone("America/New_York");

	/** Times as the service sends them, e.g. "2026-12-16 20:30:00" */
	public static final SimpleDateFormat INPUT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	public static final SimpleDateFormat WEEKDAY = new SimpleDateFormat("EEEE", Locale.US);
	public static final SimpleDateFormat TIME_24H = new SimpleDateFormat("HH:mm", Locale.US);
	public static final SimpleDateFormat TIME_12H = new SimpleDateFormat("h:mm a", Locale.US);

	/** Clock texts already made, keyed by the service's time text and the clock setting */
	public static final Map<String, String> timesCache = new ConcurrentHashMap<String, String>();

	/** A TV day starts at this hour; programs before it belong to the day before. */
	public static final int TV_DAY_START_HOUR = 5;

	/** Service clock minus device clock, in ms */
	private static volatile long serverTimeOffset = 0L;

	static {
		INPUT_FORMAT.setTimeZone(SERVICE_ZONE);
	}

	/**
	 * Asks the service for its clock off the main thread and keeps the difference to this one.
	 */
	public static void updateServerTimeOffset() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String xml = HttpRequestHelper.doHttpRequest(ApplicationSettings.getMarketStrategy().getUrlTime());
					long serverTime = parse(xml.replaceAll("<[^>]*>", "").trim()).getTime();
					serverTimeOffset = serverTime - System.currentTimeMillis();
					Logger.d("Server time offset = " + serverTimeOffset + " ms");
				} catch (Exception e) {
					Logger.w("Failed updating server time offset " + e);
				}
			}
		}).start();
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
		return new Date(getDateWithServerOffset(roundToHalfHour).getTime() + addedMinutes * 60000L);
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
			return parse(serviceTime);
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
		String key = serviceTime + use24h;
		String cached = useCache ? timesCache.get(key) : null;
		if (cached != null) {
			return cached;
		}
		Date date = getAsLocal(serviceTime);
		if (date == null) {
			return "";
		}
		String local = getTimeAsLocal(date, false, use24h);
		if (useCache) {
			timesCache.put(key, local);
		}
		return local;
	}

	public static synchronized String getTimeAsLocal(Date date, boolean useCache, boolean use24h) {
		return (use24h ? TIME_24H : TIME_12H).format(date);
	}

	/** The service's text for an instant given as epoch milliseconds text */
	public static synchronized String getAsServerTime(String millis) {
		return INPUT_FORMAT.format(new Date(Long.parseLong(millis)));
	}

	/** Minutes the device's zone is ahead of GMT now, which the service cuts TV days by */
	public static int getOffsetFromGMT() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	/** Reads a service time; an unreadable one gives now */
	public static Date parseWithOffset(String serviceTime) {
		Date date = getAsLocal(serviceTime);
		return date != null ? date : getDateWithServerOffset();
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
	public static synchronized void initDST() {
		TimeZone zone = TimeZone.getDefault();
		WEEKDAY.setTimeZone(zone);
		TIME_24H.setTimeZone(zone);
		TIME_12H.setTimeZone(zone);
		timesCache.clear();
	}

	private static synchronized Date parse(String serviceTime) throws ParseException {
		return INPUT_FORMAT.parse(serviceTime);
	}

	/** Local calendar days since the epoch of the day that starts at startHour */
	private static int dayNumber(Date date, int startHour) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR_OF_DAY, -startHour);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return (int) (utc.getTimeInMillis() / 86400000L);
	}
}

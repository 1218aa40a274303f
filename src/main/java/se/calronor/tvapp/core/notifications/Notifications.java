/*
 * Schedules, lists and removes program reminders, each kept both as an AlarmManager alarm and as a
 * database row that share one integer id. addReminder sets a wake-up alarm that broadcasts the
 * REMINDER action with program extras, then stores the row. removeReminder deletes the row and
 * cancels the matching alarm by rebuilding the same PendingIntent. Database failures are logged
 * and swallowed, so callers never see them.
 */
package se.calronor.tvapp.core.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.data.db.DbAdapter;
import se.calronor.tvapp.core.domain.ReminderItem;

public class Notifications {
	/**
	 * Shared static id source. The cast keeps the clock's low 32 bits and 15000 is added; each
	 * addReminder takes the current value and then increments it, so ids are distinct within one
	 * process.
	 */
	private static int alarmIdCounter = (int) System.currentTimeMillis() + 15000;

	/** Add a reminder
	 * @param context the context for the operation
	 * @param alarmTime the time that the notification should be shown
	 * @param programTitle the title of the program i.e. - Lost
	 * @param programStart the start Date of the program
	 * @param channelNo the channel number i.e 7
	 * @param channelCallsign the channel callsign i.e. - WSVN-TV
	 */
	public static void addReminder(Context context, long alarmTime, String programTitle, Date programStart, String episodeInfo, String movieRating, String channelNo, String channelCallsign, String channelIcon, String channelId, String quals) {
		Logger.i("Adding Reminder for " + programTitle);
		Logger.v("alarmId = " + alarmIdCounter);
		Logger.v("AlarmTime = " + alarmTime);
		Logger.v("programStart = " + programStart);
		Logger.v("channelNo = " + channelNo);
		Logger.v("channelCallsign = " + channelCallsign);
		
		Intent intent = new Intent("usa.jersey.tvlistings.intent.REMINDER");
		intent.putExtra("notifications.program", programTitle);
		// The program start, not alarmTime, is passed on as the notification timestamp.
		intent.putExtra("notifications.time", programStart.getTime());
		intent.putExtra("notifications.channel", channelNo + " / " + channelCallsign);
		intent.putExtra("notifications.id", alarmIdCounter);

		// The id doubles as the request code, so each reminder gets its own PendingIntent instead
		// of overwriting an earlier one with the same action.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmIdCounter++, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);

		try {
			DbAdapter dbAdapter = new DbAdapter(context);
			dbAdapter.open();
			// Store the same id that was used as the alarm's request code
			dbAdapter.insertReminder(alarmIdCounter - 1, channelCallsign, channelIcon, channelNo, programStart.getTime() + "", programTitle, episodeInfo, movieRating, channelId, quals);
			dbAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Notifications " + e);
		}
	}

	public static ArrayList<ReminderItem> getAllFutureReminders(Context context) {
		ArrayList<ReminderItem> items = new ArrayList<ReminderItem>();

		try {
			DbAdapter dbAdapter = new DbAdapter(context);
			dbAdapter.open();
			Cursor cur = dbAdapter.getAllReminders();

			// Columns are read by position 0 to 9, so the cursor from getAllReminders must keep
			// that order; an empty cursor leaves the list empty.
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				ReminderItem item = new ReminderItem();
				item.id = cur.getInt(0);
				item.channelCallsign = cur.getString(1);
				item.channelIcon = cur.getString(2);
				item.channelNo = cur.getString(3);
				item.startTime = cur.getString(4);
				item.title = cur.getString(5);
				item.episodeInfo = cur.getString(6);
				item.movieRating = cur.getString(7);
				item.channelId = cur.getString(8);
				item.quals = cur.getString(9);
				items.add(item);
				
				cur.moveToNext();
			}
			cur.close();
			dbAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Notifications " + e);
		}
		
		// After an exception, the rows read so far are still returned.
		return items;
	}

	public static void removeReminder(Context context, int id) {
		try {
			DbAdapter dbAdapter = new DbAdapter(context);
			dbAdapter.open();
			dbAdapter.deleteReminder(id);
			dbAdapter.close();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Notifications " + e);
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Extras are not part of PendingIntent matching, so an intent with only the action and the
		// same request code finds the alarm set in addReminder.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, new Intent("usa.jersey.tvlistings.intent.REMINDER"), 0);
		am.cancel(sender);
	}

	public static void clearOldReminders(Context context) {
		try {
			DbAdapter dbAdapter = new DbAdapter(context);
			dbAdapter.open();
			dbAdapter.clearOldReminders();
			dbAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Notifications " + e);
		}		
	}

}

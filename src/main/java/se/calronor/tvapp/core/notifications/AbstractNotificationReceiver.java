/*
 * Turns a reminder alarm broadcast into a status-bar notification. It reads the extras written by
 * Notifications.addReminder and posts a notification that, when tapped, opens the market's
 * reminders screen with that reminder's id.
 */
package se.calronor.tvapp.core.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;

import usa.jersey.tvlistings.R;

public abstract class AbstractNotificationReceiver extends BroadcastReceiver {
    @Override
	public void onReceive(Context context, Intent intent) {
			// These extra keys must match those set in Notifications.addReminder; the time is the
			// program start, not the alarm time.
			String program = intent.getExtras().getString("notifications.program");
			String channel = intent.getExtras().getString("notifications.channel");
			long time = intent.getExtras().getLong("notifications.time");
			int alarmId = intent.getExtras().getInt("notifications.id");
			
			Logger.i("Got Notification For Program '" + program + "' with ID " + alarmId);
			Intent to = new Intent(context, ApplicationSettings.getMarketStrategy().getMyRemindersActivity());
			to.putExtra("notifications.id", alarmId);
			
			Notification notification = new Notification(R.drawable.icon, program, time);
			// An earlier content intent still held is updated, so it carries this reminder's id.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, to, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, program, channel, contentIntent);
			// A green LED with 1 ms on and 0 ms off, which Android treats as a steady light while
			// the notification is shown.
			notification.ledARGB = 0xFF00FF00;
			notification.ledOffMS = 0;
			notification.ledOnMS = 1;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS
					| Notification.FLAG_AUTO_CANCEL;
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Because the id is always 1, a newer reminder replaces any reminder notification
			// still shown; auto-cancel removes it when tapped.
			nm.notify(1, notification);			
	}	
}

/*
 * Sets reminders from each listing screen's context menu, then checks the alarm, the stored
 * reminder, the notification the alarm posts, and the My reminders screen. remind snapshots the
 * shadow AlarmManager's alarms before and after picking a dialog option, so each pick must add
 * exactly one alarm. stored finds the saved reminder by the id extra of that alarm's
 * PendingIntent. Reminders are read back through Notifications.getAllFutureReminders, and the last
 * test adds them directly before opening My reminders from the menu.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.jersey.tvlistings.AppTestSupport.context;
import static usa.jersey.tvlistings.AppTestSupport.contextItem;
import static usa.jersey.tvlistings.AppTestSupport.loadedList;
import static usa.jersey.tvlistings.AppTestSupport.serviceTime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.domain.ChannelListing;
import se.calronor.tvapp.core.domain.FilterProgram;
import se.calronor.tvapp.core.domain.ReminderItem;
import se.calronor.tvapp.core.domain.WhatsOn;
import se.calronor.tvapp.core.notifications.Notifications;
import usa.jersey.tvlistings.activities.tvguide.ChannelScheduleActivity;
import usa.jersey.tvlistings.activities.tvguide.MoviesActivity;
import usa.jersey.tvlistings.activities.tvguide.MyRemindersActivity;
import usa.jersey.tvlistings.activities.tvguide.SportsActivity;
import usa.jersey.tvlistings.activities.tvguide.TVGuideFrameActivity;
import usa.jersey.tvlistings.activities.tvguide.WhatsOnActivity;

/** Reminders, their notification, and My reminders. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Minutes before the start for each option index of the reminder dialog. Option 2 is 15
     * minutes and option 4 is 60, as the screen tests below use.
     */
    private static final int[] MINUTES_BEFORE = {0, 5, 15, 30, 60, 180};

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        AppTestSupport.saveProvider("02139", "P100", "Comcast Cambridge");
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** Picks the reminder option for row 0 and returns the alarm it set */
    private static ShadowAlarmManager.ScheduledAlarm remind(Activity activity, int option) {
        // Both lists are copied so removeAll leaves only the alarm added by this pick, even while
        // alarms from earlier picks in the same test are still scheduled.
        List<ShadowAlarmManager.ScheduledAlarm> before = new ArrayList<>(alarms().getScheduledAlarms());
        // Context item 4 on row 0 opens the reminder dialog, whose items are the MINUTES_BEFORE
        // options.
        activity.onContextItemSelected(contextItem(4, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        List<ShadowAlarmManager.ScheduledAlarm> added = new ArrayList<>(alarms().getScheduledAlarms());
        added.removeAll(before);
        assertEquals(1, added.size());
        return added.get(0);
    }

    /** The reminder stored under the alarm's id, checked to be the program's */
    private static ReminderItem stored(ShadowAlarmManager.ScheduledAlarm alarm, String title) {
        // A missing extra gives 0. The reminder whose id matches is returned after its title is
        // checked.
        int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("notifications.id", 0);
        for (ReminderItem item : Notifications.getAllFutureReminders(context())) {
            if (item.id == id) {
                assertEquals(title, item.title);
                return item;
            }
        }
        throw new AssertionError("no reminder stored for " + title);
    }

    @Test
    public void eachScreenSetsTheAlarmBeforeTheStartAndStoresTheReminder() {
        WhatsOnActivity whatsOn = Robolectric.buildActivity(WhatsOnActivity.class).setup().get();
        WhatsOn channel = (WhatsOn) loadedList(whatsOn).getAdapter().getItem(0);
        long start = serviceTime(channel.first.timeRaw).toInstant().toEpochMilli();
        ShadowAlarmManager.ScheduledAlarm alarm = remind(whatsOn, 0);
        // Option 0 fires exactly at the program's start.
        assertEquals(start, alarm.triggerAtTime);
        assertEquals("2", stored(alarm, channel.first.title).channelNo);

        Activity movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        FilterProgram movie = (FilterProgram) loadedList(movies).getAdapter().getItem(0);
        alarm = remind(movies, 2);
        // Option 2 fires 15 minutes early. A 20:00 start in milliseconds minus 15 × 60000, that is
        // 900000, gives 19:45.
        assertEquals(serviceTime(movie.startTime).toInstant().toEpochMilli() - 15 * 60000L, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(movie.qualityRating, stored(alarm, movie.title).movieRating);

        Activity sports = Robolectric.buildActivity(SportsActivity.class).setup().get();
        FilterProgram event = (FilterProgram) loadedList(sports).getAdapter().getItem(0);
        alarm = remind(sports, 4);
        // Option 4 fires 60 minutes early, which is start minus 3600000 ms.
        assertEquals(serviceTime(event.startTime).toInstant().toEpochMilli() - 60 * 60000L, alarm.triggerAtTime);
        assertEquals(event.quals, stored(alarm, event.title).quals);

        // Clicking a what's-on row starts the channel schedule. Its intent is reused to build that
        // screen.
        shadowOf(loadedList(whatsOn)).performItemClick(0);
        Activity schedule = Robolectric.buildActivity(ChannelScheduleActivity.class, AppTestSupport.nextStarted(whatsOn)).setup().get();
        ChannelListing program = (ChannelListing) loadedList(schedule).getAdapter().getItem(0);
        // Every option adds its own alarm. Option 5 fires 180 minutes early, which is start minus
        // 10800000 ms.
        for (int option = 0; option < MINUTES_BEFORE.length; option++) {
            alarm = remind(schedule, option);
            assertEquals(program.startTime.getTime() - MINUTES_BEFORE[option] * 60000L, alarm.triggerAtTime);
        }
        // After the loop, alarm is the option 5 alarm. The stored start time is the epoch
        // milliseconds as a decimal string.
        assertEquals("" + program.startTime.getTime(), stored(alarm, program.title).startTime);
    }

    @Test
    public void theFiredAlarmPostsANotificationThatOpensMyReminders() throws Exception {
        WhatsOnActivity whatsOn = Robolectric.buildActivity(WhatsOnActivity.class).setup().get();
        WhatsOn channel = (WhatsOn) loadedList(whatsOn).getAdapter().getItem(0);
        // Option 1 fires 5 minutes early. send() fires it at once, and idling the looper runs
        // whatever receives it.
        PendingIntent alarm = remind(whatsOn, 1).operation;
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is posted under id 1.
        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(channel.first.title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text joins the channel number and call sign with " / ".
        assertEquals("2 / WGBH", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification time is the program's start, not the earlier alarm time.
        assertEquals(serviceTime(channel.first.timeRaw).toInstant().toEpochMilli(), notification.when);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyRemindersActivity.class.getName(), tap.getComponent().getClassName());

        // The tap intent carries the same reminder id as the alarm.
        assertEquals(shadowOf(alarm).getSavedIntent().getIntExtra("notifications.id", 0), tap.getIntExtra("notifications.id", 0));
        MyRemindersActivity reminders = Robolectric.buildActivity(MyRemindersActivity.class, tap).setup().get();
        // Pressing back on My reminders opened from the notification starts the guide frame and
        // finishes the screen.
        reminders.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(TVGuideFrameActivity.class.getName(), AppTestSupport.nextStarted(reminders).getComponent().getClassName());
        assertTrue(reminders.isFinishing());
    }

    @Test
    public void myRemindersListsFutureOnesAndItsMenuGoesRemovesAndShares() {
        long now = System.currentTimeMillis();
        // An hour ago, or at midnight where that was yesterday: under two hours past and today
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // 121 minutes ago is just past the two-hour cut, so this reminder is cleared when My
        // reminders loads.
        Notifications.addReminder(context(), now, "Long gone", new Date(now - 121 * 60000L), "", "", "4", "WBZ", "icons/wbz.png", "C2", "");
        Notifications.addReminder(context(), now, "Just started", new Date(Math.max(now - 60 * 60000L, today)), "", "", "4", "WBZ", "icons/wbz.png", "C2", "Live");
        // 26 hours ahead always falls on a later day, so its row shows a weekday rather than
        // "Today ".
        Notifications.addReminder(context(), now, "Casablanca", new Date(now + 26 * 3600000L), "(1942) PG", "5.0", "2", "WGBH", "icons/wgbh.png", "C1", "New");

        WhatsOnActivity whatsOn = Robolectric.buildActivity(WhatsOnActivity.class).setup().get();
        // Menu item 6 on the what's-on screen starts My reminders.
        AppTestSupport.pickMenuItem(whatsOn, 6);
        MyRemindersActivity reminders = Robolectric.buildActivity(MyRemindersActivity.class, AppTestSupport.nextStarted(whatsOn)).setup().get();
        ListView list = reminders.findViewById(android.R.id.list);
        assertEquals("over two hours past are cleared", 2, list.getAdapter().getCount());
        Date casablanca = new Date(now + 26 * 3600000L);
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is the future reminder. Its texts are number, call sign, weekday with 12-hour
        // time, title, "NEW" for the New qual, and the episode info followed by a space.
        assertEquals("2\nWGBH\n" + TimeUtil.WEEKDAY.format(casablanca) + " " + TimeUtil.TIME_12H.format(casablanca) + "\nCasablanca\nNEW\n(1942) PG \n",
                AppTestSupport.texts(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.movie_rating).getVisibility());
        assertTrue(AppTestSupport.texts(list.getAdapter().getView(0, null, list)).contains("Today "));

        // Context item 1 opens the channel schedule for the reminder's channel at its start time.
        reminders.onContextItemSelected(contextItem(1, 1));
        Intent schedule = AppTestSupport.nextStarted(reminders);
        assertEquals(ChannelScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        // The time extra is compared in whole seconds, so the milliseconds of now drop out.
        assertEquals(casablanca.getTime() / 1000, serviceTime(schedule.getStringExtra("tvguide.param.prog.time")).toEpochSecond());
        assertEquals("C1", schedule.getStringExtra("tvguide.param.ch.id"));

        // Context item 2 starts a chooser. The send intent inside it carries the share text.
        reminders.onContextItemSelected(contextItem(2, 1));
        Intent send = AppTestSupport.nextStarted(reminders).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Casablanca on WGBH at " + TimeUtil.TIME_12H.format(casablanca) + "!", send.getStringExtra(Intent.EXTRA_TEXT));

        // Item 100 is offered and handled only after installHarmony. Handling it starts an intent
        // carrying the channel number.
        AppTestSupport.installHarmony(reminders);
        assertTrue(AppTestSupport.contextMenuOffers(list, 100));
        reminders.onContextItemSelected(contextItem(100, 1));
        assertEquals("2", AppTestSupport.nextStarted(reminders).getStringExtra("channelNumber"));

        int alarmsBefore = alarms().getScheduledAlarms().size();
        // Context item 5 removes the reminder: its row, its alarm and its stored entry each drop
        // by one.
        reminders.onContextItemSelected(contextItem(5, 1));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(alarmsBefore - 1, alarms().getScheduledAlarms().size());
        assertEquals(1, Notifications.getAllFutureReminders(context()).size());
    }
}

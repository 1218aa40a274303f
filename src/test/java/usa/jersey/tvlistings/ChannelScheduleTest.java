/*
 * Robolectric tests that open a guide tab, tap its first row and build the channel schedule from
 * the intent that tap started, so the schedule gets the extras a user's tap would give. They check
 * the header colour and channel names, the title naming the program's TV day, row backgrounds
 * marking the program on now, scrolling to the chosen program, and stepping forward through days.
 * TV days are worked out apart from the app, in the device zone with a five hour start.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.jersey.tvlistings.AppTestSupport.loadedList;
import static usa.jersey.tvlistings.AppTestSupport.log;
import static usa.jersey.tvlistings.AppTestSupport.serviceTime;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import se.calronor.tvapp.core.domain.ChannelListing;
import usa.jersey.tvlistings.activities.tvguide.ChannelScheduleActivity;
import usa.jersey.tvlistings.activities.tvguide.MoviesActivity;
import usa.jersey.tvlistings.activities.tvguide.WhatsOnActivity;

/** The channel schedule reached by "go to". */
@RunWith(RobolectricTestRunner.class)
public class ChannelScheduleTest {

    @Before
    public void setUp() {
        // Filters, refresh flags and the clock setting live in static fields that outlast a test,
        // so they are reset before the provider is saved.
        AppTestSupport.freshApp();
        AppTestSupport.saveProvider("02139", "P100", "Comcast Cambridge");
    }

    /** Taps row 0 of the tab and opens the schedule it asks for */
    private static ChannelScheduleActivity goTo(Class<? extends Activity> tab) {
        Activity activity = Robolectric.buildActivity(tab).setup().get();
        // The click waits on loadedList first, or row 0 may not exist yet.
        shadowOf(loadedList(activity)).performItemClick(0);
        // The schedule is built from the intent the tab started, carrying the chosen program's
        // extras.
        return Robolectric.buildActivity(ChannelScheduleActivity.class, AppTestSupport.nextStarted(activity)).setup().get();
    }

    private static LocalDate tvDay(ZonedDateTime t) {
        // Moves into the device zone, then back five hours: a program at 3:00 Tuesday local time
        // belongs to Monday's TV day.
        return t.withZoneSameInstant(ZonedDateTime.now().getZone()).minusHours(5).toLocalDate();
    }

    private static String title(Activity schedule) {
        return ((TextView) schedule.findViewById(R.id.top_date_time)).getText().toString();
    }

    @Test
    public void showsTheDayOfTheChosenProgramWithTheServicesChannelNameAndTheProgramOnNow() {
        ChannelScheduleActivity schedule = goTo(WhatsOnActivity.class);
        ListView list = loadedList(schedule);
        assertEquals(schedule.getResources().getColor(R.color.col_whats_on),
                ((ColorDrawable) schedule.findViewById(R.id.top_area).getBackground()).getColor());
        assertEquals("WGBH Boston Public Television", ((TextView) schedule.findViewById(R.id.schedule_channel_name)).getText().toString());
        assertEquals("2 - WGBH", ((TextView) schedule.findViewById(R.id.schedule_channel_name_short)).getText().toString());

        // The extra holds a time text in the service's form, read in New York time by serviceTime.
        String chosen = schedule.getIntent().getStringExtra("tvguide.param.prog.time");
        LocalDate day = tvDay(serviceTime(chosen));
        long days = day.toEpochDay() - tvDay(ZonedDateTime.now()).toEpochDay();
        // The title reads Today on the current TV day, and otherwise the weekday name in US
        // English.
        assertEquals(days == 0 ? "Today" : day.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)), title(schedule));
        int chosenRow = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChannelListing program = (ChannelListing) list.getAdapter().getItem(i);
            ZonedDateTime start = program.startTime.toInstant().atZone(ZonedDateTime.now().getZone());
            assertEquals(day, tvDay(start));
            // On now means started before this moment and ending after it; only such rows may have
            // the light grey background, all others white.
            boolean onNow = start.isBefore(ZonedDateTime.now()) && program.endTime.getTime() > System.currentTimeMillis();
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(onNow ? Color.LTGRAY : Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
            // Compared as instants, so the New York and device zones cannot cause a mismatch.
            if (start.toInstant().equals(serviceTime(chosen).toInstant())) {
                chosenRow = i;
            }
        }
        // If no row matched, chosenRow stays -1, which no first visible position can equal.
        AppTestSupport.showsRowAtTop(list, chosenRow);
        assertTrue(log("Flurry").contains("event ChannelSelected {value=C1}"));
    }

    @Test
    public void movieGoesToItsChannelInMovieColoursAndDaysStepForwardUpToTwo() {
        ChannelScheduleActivity schedule = goTo(MoviesActivity.class);
        assertEquals(schedule.getResources().getColor(R.color.col_movies),
                ((ColorDrawable) schedule.findViewById(R.id.top_area).getBackground()).getColor());
        loadedList(schedule);
        String chosen = schedule.getIntent().getStringExtra("tvguide.param.prog.time");
        // Chosen day minus today, e.g. 1 when the movie is tomorrow, so the loop below runs once
        // with d at 2.
        long days = tvDay(serviceTime(chosen)).toEpochDay() - tvDay(ZonedDateTime.now()).toEpochDay();
        View forward = schedule.findViewById(R.id.forward);
        for (long d = days + 1; d <= 2; d++) {
            forward.performClick();
            ListView list = loadedList(schedule);
            LocalDate day = tvDay(ZonedDateTime.now()).plusDays(d);
            assertEquals(d == 0 ? "Today" : day.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)), title(schedule));
            ChannelListing first = (ChannelListing) list.getAdapter().getItem(0);
            assertEquals(day, tvDay(first.startTime.toInstant().atZone(ZonedDateTime.now().getZone())));
        }
        // After day two the forward button hides; back is only checked not to be INVISIBLE.
        assertEquals(View.INVISIBLE, forward.getVisibility());
        assertFalse(schedule.findViewById(R.id.back).getVisibility() == View.INVISIBLE);
    }
}

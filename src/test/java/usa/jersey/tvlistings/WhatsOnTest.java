/*
 * Tests the What's On tab under Robolectric, with provider P100 saved before each test. Expected
 * values mostly come from the listings the app parsed: each program's timeRaw is turned back into
 * times with serviceTime and localTime. Only the channels WGBH, ESPN, WCVB and C24 are named. open
 * builds the activity and stores it in the field that title and the view lookups read, so it must
 * run first; calling it again replaces that activity. Date-time titles are compared against
 * expectedTitle, which rebuilds the app's title format.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.jersey.tvlistings.AppTestSupport.contextItem;
import static usa.jersey.tvlistings.AppTestSupport.halfHour;
import static usa.jersey.tvlistings.AppTestSupport.loadedList;
import static usa.jersey.tvlistings.AppTestSupport.localTime;
import static usa.jersey.tvlistings.AppTestSupport.log;
import static usa.jersey.tvlistings.AppTestSupport.row;
import static usa.jersey.tvlistings.AppTestSupport.serviceTime;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import se.calronor.tvapp.core.activities.tvguide.AbstractMoviesActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractSportsActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.domain.FilterProgram;
import se.calronor.tvapp.core.domain.WhatsOn;
import usa.jersey.tvlistings.activities.tvguide.MoviesActivity;
import usa.jersey.tvlistings.activities.tvguide.SportsActivity;
import usa.jersey.tvlistings.activities.tvguide.WhatsOnActivity;

/** The What's On tab: listings, time steps, search, channel removal, sharing, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class WhatsOnTest {

    private WhatsOnActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        AppTestSupport.saveProvider("02139", "P100", "Comcast Cambridge");
    }

    /**
     * Pass null for a plain launch. The returned controller lets a test drive the later lifecycle
     * steps.
     */
    private ActivityController<WhatsOnActivity> open(Intent intent) {
        ActivityController<WhatsOnActivity> controller = Robolectric.buildActivity(WhatsOnActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.top_date_time)).getText().toString();
    }

    /**
     * A time today at 9:30 PM gives "Today 9:30 PM", and a Friday at 8:00 PM gives "Friday 8:00
     * PM". Locale.US fixes the day names and AM/PM.
     */
    private static String expectedTitle(ZonedDateTime t) {
        String time = t.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US));
        return t.toLocalDate().equals(ZonedDateTime.now().toLocalDate()) ? "Today " + time
                : t.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)) + " " + time;
    }

    @Test
    public void listsEachChannelWithTheProgramOnNowAndTheNextTwoInLocalTime() {
        open(null);
        ListView list = loadedList(activity);
        assertEquals("Right now", title());
        assertEquals(9, list.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            WhatsOn channel = (WhatsOn) list.getAdapter().getItem(i);
            // For each channel, the first program started at or before now, the second starts
            // after now, and the third starts after the second.
            assertFalse(serviceTime(channel.first.timeRaw).isAfter(ZonedDateTime.now()));
            assertTrue(serviceTime(channel.second.timeRaw).isAfter(ZonedDateTime.now()));
            assertTrue(serviceTime(channel.third.timeRaw).isAfter(serviceTime(channel.second.timeRaw)));
            assertEquals(localTime(channel.first.timeRaw), channel.first.time);
            View row = list.getAdapter().getView(i, null, list);
            // The regex cuts the row's texts at the second program's time and any LIVE or NEW line
            // just before it. For example, "2\nWGBH\n8:00 PM\nTitle\nLIVE\n8:30 PM..." leaves
            // "2\nWGBH\n8:00 PM\nTitle".
            assertEquals(channel.channelNumber + "\n" + channel.channelCallsign + "\n" + channel.first.time + "\n" + channel.first.title,
                    AppTestSupport.texts(row).split("\n(LIVE|NEW)?\n?" + channel.second.time)[0].trim());
            // The movie icon must be visible exactly for type 1, and the live icon exactly for
            // quals "Live".
            assertEquals(channel.first.type == 1, row.findViewById(R.id.first_movie_icon).getVisibility() == View.VISIBLE);
            assertEquals("Live".equals(channel.first.quals), row.findViewById(R.id.first_icon_live).getVisibility() == View.VISIBLE);
        }
        assertTrue(row(list, 0).startsWith("2\nWGBH\n"));
        // At the starting time the back button is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void halfHourStepsMoveTheListingsAndTheTitle() {
        open(null);
        loadedList(activity);
        activity.findViewById(R.id.forward).performClick();
        ListView list = loadedList(activity);
        // After one forward step, the title and the listings are both expected at halfHour(1).
        assertEquals(expectedTitle(halfHour(1)), title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back).getVisibility());
        WhatsOn wgbh = (WhatsOn) list.getAdapter().getItem(0);
        // WGBH's first program must be airing at the new time, with its second program starting
        // after it.
        assertFalse(serviceTime(wgbh.first.timeRaw).isAfter(halfHour(1)));
        assertTrue(serviceTime(wgbh.second.timeRaw).isAfter(halfHour(1)));

        // One back step returns to "Right now" and hides the back button again.
        activity.findViewById(R.id.back).performClick();
        loadedList(activity);
        assertEquals("Right now", title());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void setTimeDialogPicksADayAndPrimeTimeOrNow() {
        open(null);
        loadedList(activity);
        activity.findViewById(R.id.top_date_time).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner day = dialog.findViewById(R.id.spinner_day);
        Spinner time = dialog.findViewById(R.id.spinner_time);
        assertEquals(4, day.getCount());
        assertEquals(49, time.getCount());
        // Prime time is expected to reset the day to 0 and the time to "8:00 PM". The day is
        // chosen again on the next line, so the choice applied is the next day at 8:00 PM.
        day.setSelection(1);
        ((Button) dialog.findViewById(R.id.button_primetime)).performClick();
        assertEquals("8:00 PM", time.getSelectedItem());
        assertEquals(0, day.getSelectedItemPosition());
        day.setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main thread, so the looper is idled before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = loadedList(activity);
        // This is tomorrow at 20:00 in the device zone. The check only needs the second program to
        // start after it, so the leftover seconds do not matter.
        ZonedDateTime primeTime = ZonedDateTime.now().plusDays(1).withHour(20).withMinute(0);
        assertEquals(primeTime.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)) + " 8:00 PM", title());
        assertTrue(serviceTime(((WhatsOn) list.getAdapter().getItem(0)).second.timeRaw).isAfter(primeTime));

        // Menu item 3 reopens the dialog, and the dialog is expected to show the last choice.
        // "Now" then brings the title back to "Right now".
        AppTestSupport.pickMenuItem(activity, 3);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinner_day)).getSelectedItemPosition());
        assertEquals("8:00 PM", ((Spinner) dialog.findViewById(R.id.spinner_time)).getSelectedItem());
        ((Button) dialog.findViewById(R.id.button_now)).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        loadedList(activity);
        assertEquals("Right now", title());
    }

    @Test
    public void searchResultsListOnlyMatchingRowsWithTheQueryInTheTitle() {
        open(null);
        loadedList(activity);
        // The search intent carries addedTime 1 in APP_DATA, so the title is expected at
        // halfHour(1). The query " espn " has spaces and is lowercase. The title shows it trimmed,
        // and only the ESPN row matches.
        AppTestSupport.pickMenuItem(activity, 10);
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " espn ");
        Bundle appData = new Bundle();
        appData.putInt("addedTime", 1);
        search.putExtra(SearchManager.APP_DATA, appData);
        open(search);
        ListView list = loadedList(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ESPN", ((WhatsOn) list.getAdapter().getItem(0)).channelCallsign);
        assertEquals(expectedTitle(halfHour(1)) + " - search: espn", title());
        // On the search results screen, a further search request is refused.
        assertFalse(activity.onSearchRequested());
    }

    @Test
    public void removingAChannelDropsItsRowAndReloadsTheOtherTabs() {
        // Movies and Sports are loaded and paused first, so they sit in the background when the
        // channel is removed. sportsLoaded keeps Sports' refresh stamp so a later reload can be
        // seen.
        ActivityController<MoviesActivity> movies = Robolectric.buildActivity(MoviesActivity.class).setup();
        loadedList(movies.get());
        movies.pause();
        ActivityController<SportsActivity> sports = Robolectric.buildActivity(SportsActivity.class).setup();
        AppTestSupport.loadedListOrEmpty(sports.get());
        sports.pause();
        long sportsLoaded = sports.get().lastRefreshedTimeStamp;
        open(null);
        ListView list = loadedList(activity);
        // Context item 3 on row 1 removes that channel. The list drops from 9 to 8 rows, WCVB
        // moves up to position 1, and C24 is kept in the filter and in prefs_filtered_channels.
        assertTrue(activity.onContextItemSelected(contextItem(3, 1)));
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("WCVB", ((WhatsOn) list.getAdapter().getItem(1)).channelCallsign);
        assertTrue(ChannelFilter.getInstance().isInFilter("C24"));
        assertEquals("C24", ApplicationSettings.getPrefsValue(activity, "prefs_filtered_channels", ""));
        assertTrue(AbstractMoviesActivity.forceRefresh);
        assertTrue(AbstractSportsActivity.forceRefresh);

        // Resuming Movies must not clear the Sports flag. Each tab is expected to clear only its
        // own flag when it reloads.
        movies.resume();
        ListView movieList = AppTestSupport.loadedListOrEmpty(movies.get());
        for (int i = 0; i < movieList.getAdapter().getCount(); i++) {
            assertFalse("C2".equals(((FilterProgram) movieList.getAdapter().getItem(i)).channelId));
        }
        assertTrue("the Sports tab still has to reload", AbstractSportsActivity.forceRefresh);
        sports.resume();
        // The Sports reload is detected by lastRefreshedTimeStamp rising past the value saved
        // before the removal.
        AppTestSupport.waitFor("the Sports tab to reload", () -> sports.get().lastRefreshedTimeStamp > sportsLoaded);
        assertFalse(AbstractSportsActivity.forceRefresh);
    }

    @Test
    public void shareSendsTitleChannelAndLocalTime() {
        open(null);
        ListView list = loadedList(activity);
        WhatsOn wgbh = (WhatsOn) list.getAdapter().getItem(0);
        // Context item 2 on row 0 shares. The send intent is wrapped in a chooser, so its text is
        // read from EXTRA_INTENT.
        activity.onContextItemSelected(contextItem(2, 0));
        Intent chooser = AppTestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text has the form "Watch Title on WGBH at 8:00 PM!", with the time shown in
        // local time.
        assertEquals("Watch " + wgbh.first.title + " on WGBH at " + localTime(wgbh.first.timeRaw) + "!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void watchNowIsOfferedWhenAHarmonyAppIsInstalledAndSendsTheChannel() {
        open(null);
        ListView list = loadedList(activity);
        // Menu id 100 is checked before and after installHarmony, so its presence depends on that
        // install.
        assertFalse(AppTestSupport.contextMenuOffers(list, 100));
        AppTestSupport.installHarmony(activity);
        assertTrue(AppTestSupport.contextMenuOffers(list, 100));

        activity.onContextItemSelected(contextItem(100, 0));
        Intent sent = AppTestSupport.nextStarted(activity);
        assertEquals("com.logitech.harmonyremote.CHANGECHANNEL", sent.getAction());
        // The channel number and call letters come from row 0, which is WGBH on channel 2.
        assertEquals("2", sent.getStringExtra("channelNumber"));
        assertEquals("WGBH", sent.getStringExtra("callLetters"));
    }

    @Test
    public void aboutShowsTheHelpDialog() {
        open(null);
        AppTestSupport.pickMenuItem(activity, 4);
        assertEquals("About TV Listings", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void resumeAsksForABannerForTheZipAndScreensOpenAndCloseAnalyticsSessions() {
        // setup runs create, start and resume, so both log lines exist once open returns. The
        // AdMarvel stub logs the targeting map, which holds the saved zip.
        ActivityController<WhatsOnActivity> controller = open(null);
        assertTrue(log("AdMarvel").contains("ad request {POSTAL_CODE=02139}"));
        assertTrue(log("Flurry").contains("start session WhatsOnActivity"));
        // The session is expected to end only after both pause and stop.
        controller.pause().stop();
        assertTrue(log("Flurry").contains("end session WhatsOnActivity"));
    }
}

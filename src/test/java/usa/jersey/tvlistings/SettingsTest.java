/*
 * Tests the settings screen as What's On opens it. setUp saves a provider, a channel count of "9"
 * and one filtered channel, C24. It loads What's On, picks menu item 2 and builds SettingsActivity
 * from the intent that What's On just started. The tests find preferences by their position, so
 * they depend on the screen order: provider, channels, then clock. The clock test toggles the
 * checkbox twice and checks the stored flag, the refresh flag, the emptied time cache and the
 * reloaded list's time format.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static usa.jersey.tvlistings.AppTestSupport.loadedList;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import se.calronor.tvapp.core.activities.tvguide.AbstractWhatsOnActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.domain.WhatsOn;
import usa.jersey.tvlistings.activities.settings.SelectChannelsActivity;
import usa.jersey.tvlistings.activities.settings.SelectProviderActivity;
import usa.jersey.tvlistings.activities.settings.SettingsActivity;
import usa.jersey.tvlistings.activities.tvguide.WhatsOnActivity;

/** Settings, with the clock setting read back by the listings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity settings;
    private ActivityController<WhatsOnActivity> whatsOn;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        AppTestSupport.saveProvider("02139", "P100", "Comcast Cambridge");
        // The count is stored as the string "9". Together with C24 in the filter, it gives the
        // summary "9 channels, 1 hidden" that is checked below.
        ApplicationSettings.savePrefsValue(AppTestSupport.context(), "prefs_no_of_channels", "9");
        // This adds C24 straight to the shared ChannelFilter instance, before any activity is
        // built, so the settings screen finds it already hidden.
        ChannelFilter.getInstance().filtered.add("C24");
        whatsOn = Robolectric.buildActivity(WhatsOnActivity.class).setup();
        loadedList(whatsOn.get());
        AppTestSupport.pickMenuItem(whatsOn.get(), 2);
        // Settings is built from the intent that What's On itself started, so it receives whatever
        // that intent carries rather than a bare launch.
        settings = Robolectric.buildActivity(SettingsActivity.class, AppTestSupport.nextStarted(whatsOn.get())).setup().get();
    }

    /**
     * The index is the preference's position on the screen, so reordering the preferences changes
     * what each test reads.
     */
    private Preference preference(int i) {
        return settings.getPreferenceScreen().getPreference(i);
    }

    @Test
    public void providerAndChannelsShowTheirSummariesAndOpenTheirScreens() {
        assertEquals("Comcast Cambridge", preference(0).getSummary().toString());
        assertEquals(SelectProviderActivity.class.getName(), preference(0).getIntent().getComponent().getClassName());
        assertEquals("9 channels, 1 hidden", preference(1).getSummary().toString());
        assertEquals(SelectChannelsActivity.class.getName(), preference(1).getIntent().getComponent().getClassName());
    }

    @Test
    public void theClockToggleChangesItsSummaryAndTheListingsReloadInTheNewFormat() {
        CheckBoxPreference clock = (CheckBoxPreference) preference(2);
        assertEquals("Times show as 8:00 PM", clock.getSummary().toString());
        // Before the toggle, the first row's time must be in 12-hour form, such as "8:00 PM" or
        // "12:30 AM".
        assertTrue(((WhatsOn) whatsOn.get().getListView().getAdapter().getItem(0)).first.time.matches("\\d{1,2}:\\d\\d [AP]M"));

        // Preference.onClick is protected, so it is called by reflection. This takes the same
        // toggle path as a tap.
        ReflectionHelpers.callInstanceMethod(clock, "onClick");
        assertEquals("Times show as 20:00", clock.getSummary().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("prefs_24h_format", false));
        assertTrue(AbstractWhatsOnActivity.forceRefresh);
        assertTrue(TimeUtil.timesCache.isEmpty());

        // A pause and resume is how the test has What's On act on forceRefresh. loadedList then
        // returns the reloaded list.
        whatsOn.pause().resume();
        WhatsOn first = (WhatsOn) loadedList(whatsOn.get()).getAdapter().getItem(0);
        // The expected time is the service time converted to the device's default zone and written
        // as HH:mm, for example "20:00".
        assertEquals(AppTestSupport.serviceTime(first.first.timeRaw).withZoneSameInstant(java.time.ZoneId.systemDefault())
                .format(java.time.format.DateTimeFormatter.ofPattern("HH:mm")), first.first.time);

        // The second toggle turns the 24-hour format off again, and the summary returns to the
        // 12-hour example.
        ReflectionHelpers.callInstanceMethod(clock, "onClick");
        assertEquals("Times show as 8:00 PM", clock.getSummary().toString());
    }
}

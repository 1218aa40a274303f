/*
 * Robolectric tests of the guide frame: radio buttons switch tabs and recolour the bottom line, a
 * new frame reopens on the last tab, and resuming re-reads the default zone, syncs the service
 * clock and loads saved filters. The second test changes the JVM default zone, which TimeUtil's
 * formatters take on through initDST, so tearDown puts back the zone captured at construction.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static usa.jersey.tvlistings.AppTestSupport.log;
import static usa.jersey.tvlistings.AppTestSupport.waitFor;

import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.data.filters.GenreFilter;
import usa.jersey.tvlistings.activities.tvguide.TVGuideFrameActivity;

/** The TV guide frame. */
@RunWith(RobolectricTestRunner.class)
public class GuideFrameTest {

    /**
     * Captured when JUnit creates the test instance, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        AppTestSupport.saveProvider("02139", "P100", "Comcast Cambridge");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // The formatters keep the zone last set on them and the cache holds texts made in it, so
        // both need resetting.
        TimeUtil.initDST();
    }

    private static int color(TVGuideFrameActivity frame, int view) {
        return ((ColorDrawable) frame.findViewById(view).getBackground()).getColor();
    }

    @Test
    public void radioButtonsSwitchAndColourTheTabsAndTheTabIsRemembered() {
        TVGuideFrameActivity frame = Robolectric.buildActivity(TVGuideFrameActivity.class).setup().get();
        assertEquals(0, frame.getTabHost().getCurrentTab());
        assertTrue(((RadioButton) frame.findViewById(R.id.first)).isChecked());
        assertEquals(frame.getResources().getColor(R.color.col_whats_on), color(frame, R.id.bottom_line));

        // Tab index 2 takes the sports colour on both the bottom line and its own button.
        frame.findViewById(R.id.third).performClick();
        assertEquals(2, frame.getTabHost().getCurrentTab());
        assertEquals(frame.getResources().getColor(R.color.col_sports), color(frame, R.id.bottom_line));
        assertEquals(frame.getResources().getColor(R.color.col_sports), color(frame, R.id.third));
        frame.findViewById(R.id.second).performClick();
        assertEquals(frame.getResources().getColor(R.color.col_movies), color(frame, R.id.bottom_line));

        // A second frame, built on the same saved preferences, opens on tab 1, the one last
        // picked.
        TVGuideFrameActivity again = Robolectric.buildActivity(TVGuideFrameActivity.class).setup().get();
        assertEquals(1, again.getTabHost().getCurrentTab());
        assertTrue(((RadioButton) again.findViewById(R.id.second)).isChecked());
    }

    @Test
    public void resumeReReadsTheZoneSyncsTheClockHourlyAndLoadsTheFiltersOnce() {
        // Saved as comma separated channel ids and a genre id before the frame reads them.
        ApplicationSettings.savePrefsValue(AppTestSupport.context(), "prefs_filtered_channels", "C24,C36");
        ApplicationSettings.savePrefsValue(AppTestSupport.context(), "prefs_filtered_genres", "13");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        ActivityController<TVGuideFrameActivity> controller = Robolectric.buildActivity(TVGuideFrameActivity.class).setup();
        // The 12 hour formatter now carrying Tokyo shows the frame ran TimeUtil.initDST.
        assertEquals("Asia/Tokyo", TimeUtil.TIME_12H.getTimeZone().getID());
        assertTrue(ChannelFilter.getInstance().isInFilter("C36"));
        assertTrue(GenreFilter.getInstance().isInFilter("13"));
        // The sync runs as a background task; waitFor keeps idling the main looper until its
        // offset line is logged.
        waitFor("the clock sync", () -> log("TVListings").contains("Server time offset"));

        // Emptied by hand: a second load on resume would bring C36 back.
        ChannelFilter.getInstance().filtered.clear();
        controller.pause().resume();
        assertFalse("loaded once", ChannelFilter.getInstance().isInFilter("C36"));
        // Splitting on the URL gives one more piece than it occurs: one logged request gives two
        // pieces, so 1.
        assertEquals("synced at most hourly", 1, log("TVListings").split("URI http://api.example/time").length - 1);
    }
}

/*
 * Checks where the launch screen sends the user. Each test builds LaunchActivity and expects it to
 * finish at once, then reads the next activity it started: provider selection when nothing is
 * saved, and the TV guide frame once a zip code and provider are saved.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import usa.jersey.tvlistings.activities.LaunchActivity;
import usa.jersey.tvlistings.activities.settings.SelectProviderActivity;
import usa.jersey.tvlistings.activities.tvguide.TVGuideFrameActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Runs the launcher through its whole setup lifecycle, asserts it is already finishing, and
     * returns the intent of the first activity it started.
     */
    private Intent launch() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void opensSelectProviderWhenNothingIsSaved() {
        assertEquals(SelectProviderActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void opensTheGuideWhenZipAndProviderAreSaved() {
        AppTestSupport.saveProvider("02139", "P100", "Comcast Cambridge");
        assertEquals(TVGuideFrameActivity.class.getName(), launch().getComponent().getClassName());
    }
}

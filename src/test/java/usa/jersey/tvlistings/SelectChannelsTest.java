/*
 * Tests the channel picker and the popup shown when loading fails. A row's checkbox is checked
 * unless its channel id is in ChannelFilter. Clicking a row toggles the exclusion, stores the
 * excluded ids under prefs_filtered_channels and sets AbstractWhatsOnActivity.forceRefresh. Menu
 * items 8 and 9 clear all exclusions or exclude every channel. When loading fails, an "Attention"
 * popup offers Retry, which reloads, and Cancel, which finishes the screen.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.jersey.tvlistings.AppTestSupport.loadedList;
import static usa.jersey.tvlistings.AppTestSupport.row;
import static usa.jersey.tvlistings.AppTestSupport.waitFor;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.calronor.tvapp.core.activities.tvguide.AbstractWhatsOnActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import usa.jersey.tvlistings.activities.settings.SelectChannelsActivity;

/** Select channels, and the connection-down popup of a listing screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectChannelsTest {

    /**
     * Kept as a field so each test step works on the screen it built.
     */
    private SelectChannelsActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        AppTestSupport.saveProvider("02139", "P100", "Comcast Cambridge");
    }

    private static boolean checked(ListView list, int i) {
        return ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.filter_checkbox)).isChecked();
    }

    @Test
    public void listsTheProvidersChannelsCheckedUnlessExcludedAndTogglesThem() {
        // C24 is excluded before the screen is built so it is read on load, and row 1 is expected
        // unchecked.
        ChannelFilter.getInstance().filtered.add("C24");
        activity = Robolectric.buildActivity(SelectChannelsActivity.class).setup().get();
        ListView list = loadedList(activity);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("2 - WGBH\nWGBH Boston Public Television\n", row(list, 0));
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));

        // Clicking row 0 excludes channel C12, unchecks its row and marks the what's-on list for a
        // refresh.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(ChannelFilter.getInstance().isInFilter("C12"));
        assertFalse(checked(list, 0));
        assertTrue(AbstractWhatsOnActivity.forceRefresh);
        assertTrue(ApplicationSettings.getPrefsValue(activity, "prefs_filtered_channels", "").contains("C12"));

        // Menu item 8 empties the filter and stores an empty string. The default "x" tells an
        // empty value apart from a missing key.
        AppTestSupport.pickMenuItem(activity, 8);
        assertTrue(ChannelFilter.getInstance().filtered.isEmpty());
        assertTrue(checked(list, 1));
        assertEquals("", ApplicationSettings.getPrefsValue(activity, "prefs_filtered_channels", "x"));

        // Menu item 9 excludes all nine channels and stores them as a comma-separated list of nine
        // ids.
        AppTestSupport.pickMenuItem(activity, 9);
        assertEquals(9, ChannelFilter.getInstance().filtered.size());
        assertFalse(checked(list, 0));
        assertEquals(9, ApplicationSettings.getPrefsValue(activity, "prefs_filtered_channels", "").split(",").length);
    }

    @Test
    public void connectionDownShowsThePopupWhoseRetryLoadsAgainAndCancelCloses() {
        // The load runs asynchronously, so the test waits until the failure popup appears.
        AppTestSupport.stopServer();
        activity = Robolectric.buildActivity(SelectChannelsActivity.class).setup().get();
        waitFor("the popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Attention", String.valueOf(shadowOf(popup).getTitle()));
        // The list stays visible behind the popup.
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.list).getVisibility());

        // freshApp is called before Retry is clicked, and the retried load then lists all nine
        // channels.
        AppTestSupport.freshApp();
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(9, loadedList(activity).getAdapter().getCount());

        AppTestSupport.stopServer();
        SelectChannelsActivity again = Robolectric.buildActivity(SelectChannelsActivity.class).setup().get();
        // Waits for a dialog other than the first popup, since that popup is still the latest
        // until the new one appears.
        waitFor("the second popup", () -> ShadowAlertDialog.getLatestAlertDialog() != popup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        AppTestSupport.freshApp();
    }
}

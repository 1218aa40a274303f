/*
 * Exercises provider selection: typing a zip and confirming with the Done action, the search
 * button, the locate button fed by simulated fixes, and choosing a provider row. Location runs
 * through the shadow LocationManager, and asynchronous results are awaited with waitFor on the
 * latest dialog's title or message. Choosing a row saves the settings and finishes the screen. The
 * guide is opened only when no provider was saved before.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.jersey.tvlistings.AppTestSupport.context;
import static usa.jersey.tvlistings.AppTestSupport.loadedList;
import static usa.jersey.tvlistings.AppTestSupport.row;
import static usa.jersey.tvlistings.AppTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import usa.jersey.tvlistings.activities.settings.SelectProviderActivity;
import usa.jersey.tvlistings.activities.tvguide.TVGuideFrameActivity;

/** Find providers by zip, locate the zip, choose a provider. */
@RunWith(RobolectricTestRunner.class)
public class SelectProviderTest {

    private SelectProviderActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
    }

    private void open() {
        activity = Robolectric.buildActivity(SelectProviderActivity.class).setup().get();
    }

    /**
     * The Done editor action submits the zip just as the keyboard would.
     */
    private void typeZip(String zip) {
        EditText field = activity.findViewById(R.id.zip_code_field);
        field.setText(zip);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private ShadowLocationManager location() {
        return shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a GPS fix stamped with the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void typedZipListsItsProvidersWithTypeLabels() {
        open();
        // The extra container shows when no zip is saved; with a saved zip it is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.extra_container).getVisibility());
        // The embedded space is dropped before searching, as the logged zip shows.
        typeZip("021 39");
        ListView list = loadedList(activity);
        assertEquals(4, list.getAdapter().getCount());
        // Each row shows the provider name, then a label for its type.
        assertEquals("Comcast Cambridge\nCable\n", row(list, 0));
        assertEquals("Boston Broadcast\nBroadcast (antenna)\n", row(list, 2));
        assertEquals("DirecTV East\nSatellite\n", row(list, 3));
        assertTrue(AppTestSupport.log("Flurry").contains("event ZipCodeSelected {value=02139}"));
    }

    @Test
    public void badZipsShowTheZipErrorAndSearchNothing() {
        open();
        // Four digits and a letter are both rejected. Each dialog is dismissed so the next check
        // sees a new one.
        for (String zip : new String[] {"1234", "12a45"}) {
            typeZip(zip);
            assertEquals("Invalid zip code", title(ShadowAlertDialog.getLatestAlertDialog()));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // The search button runs the same check, and nothing is listed.
        activity.findViewById(R.id.zip_code_search_button).performClick();
        assertEquals("Invalid zip code", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void savedZipSearchesAtOnceAndChoosingGoesBack() {
        // With a saved zip, the search runs as the screen opens. The C24 exclusion is there to
        // show that choosing a provider clears it.
        AppTestSupport.saveProvider("07102", "P200", "Comcast Newark");
        ChannelFilter.getInstance().filtered.add("C24");
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.extra_container).getVisibility());
        ListView list = loadedList(activity);
        assertEquals("Boston Broadcast\nBroadcast (antenna)\n", row(list, 0));

        shadowOf(list).performItemClick(0);
        waitFor("the provider to be chosen", () -> activity.isFinishing());
        // Choosing a row replaces the saved provider and empties the channel exclusions.
        assertEquals("P102", ApplicationSettings.getProvider(activity));
        assertTrue(ChannelFilter.getInstance().filtered.isEmpty());
        // When a provider was already saved, nothing new is started and the screen only finishes.
        assertNull("not a first start: back to where it came from", AppTestSupport.nextStarted(activity));
    }

    @Test
    public void choosingOnFirstStartSavesCountsChannelsAndOpensTheGuide() {
        open();
        typeZip("02139");
        shadowOf(loadedList(activity)).performItemClick(0);
        waitFor("the provider to be chosen", () -> activity.isFinishing());

        assertEquals("02139", ApplicationSettings.getZipCode(activity));
        assertEquals("P100", ApplicationSettings.getProvider(activity));
        assertEquals("Comcast Cambridge", ApplicationSettings.getProviderLongName(activity));
        // The channel count is stored as the string "9", matching the nine channels listed, and
        // the exclusion pref becomes empty.
        assertEquals("9", ApplicationSettings.getNumberOfChannelsForProvider(activity));
        assertEquals("", ApplicationSettings.getPrefsValue(activity, "prefs_filtered_channels", "x"));
        assertEquals(TVGuideFrameActivity.class.getName(), AppTestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(AppTestSupport.log("Flurry").contains("event ProviderSelected {value=P100}"));
    }

    @Test
    public void locatingFindsTheZipAndYesSearchesIt() {
        open();
        activity.findViewById(R.id.zip_code_locate_button).performClick();
        // Pressing locate first shows a progress message until a fix arrives.
        assertEquals("Finding your location…", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // A fix inside the US is looked up and offered as a zip with its place name.
        location().simulateLocation(at(42.37, -71.11));
        waitFor("the found dialog", () -> "Location found".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are at 02139, Cambridge. Use this zip code?", String.valueOf(shadowOf(found).getMessage()));

        // Yes fills the field with the found zip and searches it.
        found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Comcast Cambridge\nCable\n", row(loadedList(activity), 0));
        assertEquals("02139", ((EditText) activity.findViewById(R.id.zip_code_field)).getText().toString());
    }

    @Test
    public void aPlaceOutsideTheUsGivesTheInvalidLocationDialog() {
        open();
        activity.findViewById(R.id.zip_code_locate_button).performClick();
        // A fix outside the US leads to the "Location unavailable" dialog.
        location().simulateLocation(at(59.33, 18.07));
        waitFor("the error dialog", () -> "Location unavailable".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("Your location is outside the US. Please type a US zip code.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void noLocationProviderGivesTheNoServiceDialog() {
        // Location is switched off before the screen opens, so the dialog appears at once without
        // waiting.
        location().setLocationEnabled(false);
        open();
        activity.findViewById(R.id.zip_code_locate_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location unavailable", title(dialog));
        assertEquals("No location service answered. Turn on location or type your zip code.", String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void noFixIn20SecondsGivesTheNoServiceDialog() {
        open();
        activity.findViewById(R.id.zip_code_locate_button).performClick();
        // A 30 second wait leaves room for the screen's own location time-out to pass before the
        // dialog shows.
        waitFor("the location time-out", 30, () -> "Location unavailable".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("No location service answered. Turn on location or type your zip code.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void connectionDownWhileLocatingOffersRetryThatLocatesAgain() {
        open();
        // The server stops after the screen opened, so only the lookup after the fix fails.
        AppTestSupport.stopServer();
        activity.findViewById(R.id.zip_code_locate_button).performClick();
        location().simulateLocation(at(40.73, -74.17));
        waitFor("the connection-down popup", () -> "Attention".equals(title(ShadowAlertDialog.getLatestAlertDialog())));

        // After freshApp, Retry starts locating again, which shows the progress message anew.
        AppTestSupport.freshApp();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Finding your location…", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}

/*
 * Drives the Movies and Sports listing screens and checks each loaded row against the program it
 * holds. Every test resets the app and saves a provider, then opens a screen. checkWindow verifies
 * the two-hour window, the program type, the row texts, the progress bar and the initial scroll
 * position. The program type is read separately from the lineup file in the stubs.data directory.
 * filterOutFirstRowsGenre then unchecks the first row's genre in the filter dialog and confirms
 * the reloaded list has dropped that title.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.jersey.tvlistings.AppTestSupport.halfHour;
import static usa.jersey.tvlistings.AppTestSupport.loadedList;
import static usa.jersey.tvlistings.AppTestSupport.localTime;
import static usa.jersey.tvlistings.AppTestSupport.serviceTime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZonedDateTime;

import se.calronor.tvapp.core.data.filters.GenreFilter;
import se.calronor.tvapp.core.domain.FilterProgram;
import usa.jersey.tvlistings.activities.tvguide.MoviesActivity;
import usa.jersey.tvlistings.activities.tvguide.SportsActivity;

/** The Movies and Sports tabs with their genre filters. */
@RunWith(RobolectricTestRunner.class)
public class MoviesAndSportsTest {

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        AppTestSupport.saveProvider("02139", "P100", "Comcast Cambridge");
    }

    /** Checks the rows show the programs of the two-hour window and returns the list */
    private static ListView checkWindow(Activity activity, int type) throws Exception {
        // The type argument picks both the expected lineup type column value and which progress
        // bar id to read: 1 reads movie_progress, and any other value reads sports_progress.
        ListView list = loadedList(activity);
        ZonedDateTime from = halfHour(0);
        int firstNotStarted = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FilterProgram program = (FilterProgram) list.getAdapter().getItem(i);
            // A program belongs to the window when it starts before the window's end and ends
            // after its start. A program already running at halfHour(0) still counts: with a
            // window from 20:00 to 22:00, a 19:00 to 21:00 program passes both checks.
            assertTrue(serviceTime(program.startTime).isBefore(from.plusHours(2)));
            assertTrue(serviceTime(program.endTime).isAfter(from));
            // Column 3 of the lineup row is the program type, so a movie screen must list only
            // type 1 and a sports screen only type 2.
            assertEquals(type, Integer.parseInt(lineupRow(program.title)[3]));
            View row = list.getAdapter().getView(i, null, list);
            // The first four text views are channel number, call sign, local start time and title,
            // joined by newlines. startsWith allows further texts to follow.
            assertTrue(AppTestSupport.texts(row).startsWith(program.channelNumber + "\n" + program.channelCallsign + "\n"
                    + localTime(program.startTime) + "\n" + program.title + "\n"));
            // The progress bar's value is the program's duration field as it stands.
            assertEquals(program.duration, ((ProgressBar) row.findViewById(type == 1 ? R.id.movie_progress : R.id.sports_progress)).getProgress());
            // A duration of 0 or 1 marks the first row whose program has not really started, and
            // the list is expected to open scrolled to it. When no row qualifies, firstNotStarted
            // stays -1 and Math.max makes the expected top row 0.
            if (firstNotStarted < 0 && program.duration <= 1) {
                firstNotStarted = i;
            }
        }
        AppTestSupport.showsRowAtTop(list, Math.max(firstNotStarted, 0));
        return list;
    }

    /** The stand-in's lineup row of a title, read apart from the app */
    private static String[] lineupRow(String title) throws Exception {
        // The file is reread on every call. Fields are pipe-separated, and the -1 limit keeps
        // trailing empty fields so column indexes stay fixed.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.data"), "lineup.txt"))) {
            String[] f = line.split("\\|", -1);
            // Column 4 is the title. Lines with fewer than five fields are skipped, and for a
            // repeated title the first line wins.
            if (f.length > 4 && f[4].equals(title)) {
                return f;
            }
        }
        throw new AssertionError("not in the lineup: " + title);
    }

    /** Unchecks the first genre of the first row in the filter dialog; the reload drops that row */
    private static void filterOutFirstRowsGenre(Activity activity, String[] genreNames, String[] genreIds) throws Exception {
        ListView list = loadedList(activity);
        String title = ((FilterProgram) list.getAdapter().getItem(0)).title;
        // Column 5 holds comma-separated genre ids, and only the first of them is unchecked.
        String genreId = lineupRow(title)[5].split(",")[0];
        // Menu item 5 is expected to open the genre dialog. That dialog then becomes the latest
        // alert dialog.
        AppTestSupport.pickMenuItem(activity, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter genres = dialog.getListView().getAdapter();
        // The dialog lists one entry per genre name of the section.
        assertEquals(genreNames.length, genres.getCount());
        // names and ids are parallel arrays, so the index of the matching id is the dialog row to
        // click. After the click, GenreFilter holds that id as excluded.
        for (int i = 0; i < genreIds.length; i++) {
            if (genreIds[i].equals(genreId)) {
                genres.getView(i, null, dialog.getListView()).performClick();
            }
        }
        assertTrue(GenreFilter.getInstance().isInFilter(genreId));
        // The positive button applies the filter. Idling the main looper lets the reload finish.
        // An empty result is allowed, since the dropped row may have been the only one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = AppTestSupport.loadedListOrEmpty(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(title.equals(((FilterProgram) list.getAdapter().getItem(i)).title));
        }
    }

    /**
     * Translates each genre name to its id for the given section, which is 1 for movies and 2 for
     * sports as called below. The order is kept, so ids[i] belongs to names[i].
     */
    private static String[] ids(String[] names, int section) {
        String[] ids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = GenreFilter.getInstance().translate(names[i], section);
        }
        return ids;
    }

    @Test
    public void moviesShowTheTwoHourWindowWithRatingsAndProgressAndTheGenreFilterDropsMovies() throws Exception {
        MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        ListView list = checkWindow(activity, 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FilterProgram movie = (FilterProgram) list.getAdapter().getItem(i);
            ImageView rating = list.getAdapter().getView(i, null, list).findViewById(R.id.movie_rating);
            // The drawable name is built from the rating text: "3.0" becomes rating3 and "3.5"
            // becomes rating35. Its resource id must match the one the row's image was created
            // from.
            String image = "rating" + movie.qualityRating.replace(".0", "").replace(".", "");
            assertEquals(activity.getResources().getIdentifier(image, "drawable", activity.getPackageName()),
                    shadowOf(rating.getDrawable()).getCreatedFromResId());
        }
        String[] names = GenreFilter.getInstance().getMovieGenres();
        filterOutFirstRowsGenre(activity, names, ids(names, 1));
    }

    @Test
    public void movieSearchResultsListOnlyMatchingRowsWithTheQueryInTheTitle() {
        // A search intent makes the screen list only matches for the query instead of the plain
        // window.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hbo");
        MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class, search).setup().get();
        ListView list = loadedList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The lower-case query matches an upper-case call sign, so the match ignores case.
            assertEquals("HBO", ((FilterProgram) list.getAdapter().getItem(i)).channelCallsign);
        }
        // The header shows the query in place of the time, and a second search request is refused
        // while results are shown.
        assertEquals("Right now - search: hbo", ((TextView) activity.findViewById(R.id.top_date_time)).getText().toString());
        assertFalse(activity.onSearchRequested());
    }

    @Test
    public void sportsShowTheTwoHourWindowWithLiveAndNewMarksAndTheGenreFilterDropsEvents() throws Exception {
        SportsActivity activity = Robolectric.buildActivity(SportsActivity.class).setup().get();
        ListView list = checkWindow(activity, 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FilterProgram event = (FilterProgram) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            // Each icon is visible exactly when quals equals "Live" or "New" respectively, and
            // hidden otherwise.
            assertEquals("Live".equals(event.quals), row.findViewById(R.id.item_icon_live).getVisibility() == View.VISIBLE);
            assertEquals("New".equals(event.quals), row.findViewById(R.id.item_icon_new).getVisibility() == View.VISIBLE);
        }
        String[] names = GenreFilter.getInstance().getSportsGenres();
        filterOutFirstRowsGenre(activity, names, ids(names, 2));
    }
}

/*
 * Movies tab of the listings screens. It hands its layout and a MoviesListAdapter to the parent's
 * onCreate, and sends fetching, parsing and end detection to the movie calls of ListingsService,
 * passing the provider, the addedTime offset, the search query and the delay. The ads controller
 * follows the activity lifecycle, each call running after the matching super call.
 */
package se.calronor.tvapp.core.activities.tvguide;

import android.content.Intent;
import android.os.Bundle;

import se.calronor.tvapp.core.activities.AdsController;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.data.ListingsService;
import se.calronor.tvapp.core.data.filters.GenreFilter;
import se.calronor.tvapp.core.domain.FilterProgram;
import se.calronor.tvapp.core.listadapters.FilterListAdapter;
import se.calronor.tvapp.core.listadapters.MoviesListAdapter;

import usa.jersey.tvlistings.R;

/**
 * The Class AbstractMoviesActivity.
 */
public abstract class AbstractMoviesActivity extends AbstractFilterActivity {

    /**
     * Created in onCreate, which Android runs before onStart, onResume and onStop use it.
     */
    private AdsController adsController;

    /**
     * This tab's own reload flag, set by the screens that change what it lists. On resume it is
     * handed to AbstractFilterActivity's flag, which is shared with the sports tab, and cleared.
     */
    public static boolean forceRefresh = false;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.movies, new MoviesListAdapter(this));

        Logger.i("CREATE :: MoviesActivity");

        // setup the ads for the activity
        adsController = new AdsController(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void fetchFreshData(final int delaysMs) {
        // addedTime and delaysMs arrive unchanged from the parent, for example 500 ms after a
        // forward or back tap.
        ListingsService.fetchListingsForMovies(this, selectedProvider, addedTime, searchQuery, delaysMs);
    }

    @Override
    public void parseOneSet() {
        ListingsService.parseListingsForMovies(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity#onStart
     * ()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The ads start after the parent has found its views and opened the analytics session.
        adsController.onStart();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity#onStop
     * ()
     */
    @Override
    public void onStop() {
        super.onStop();
        adsController.onStop();
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        // AbstractFilterActivity.onResume applies its flag once, so this tab's flag is handed on.
        AbstractFilterActivity.forceRefresh = forceRefresh;
        forceRefresh = false;
        super.onResume();
        adsController.onResume();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasParserReachedEnd() {
        return ListingsService.hasMoviesReachedEnd();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity#removeChannel
     * (java.lang.Object)
     */
    @Override
    public void removeChannel(final Object input) {
        super.removeChannel(input);
        // These flags are static, so they are set even when those activities currently have no
        // instance.
        AbstractWhatsOnActivity.forceRefresh = true;
        AbstractSportsActivity.forceRefresh = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity#performGotoAction
     * (java.lang.Object)
     */
    @Override
    public void performGotoAction(final Object input) {

        final FilterProgram item = (FilterProgram) input;

        // The parent value marks the movies tab as the screen that opened the channel schedule.
        final Intent i = new Intent(this, ApplicationSettings.getMarketStrategy().getChannelScheduleActivity());

        i.putExtra("tvguide.param.ch.id", item.channelId);
        i.putExtra("tvguide.param.ch.icon", item.channelIcon);
        i.putExtra("tvguide.param.ch.name", item.channelCallsign);
        i.putExtra("tvguide.param.ch.number", item.channelNumber);
        i.putExtra("tvguide.param.prog.id", item.programId);
        i.putExtra("tvguide.param.prog.time", item.startTime);
        i.putExtra("tvguide.param.parent", "tvguide.attrib.movies");
        startActivity(i);

    }

    /**
     * Show filter popup.
     */
    @Override
    protected void showFilterPopup() {
        // The genre lists and the checked set both come from the shared GenreFilter instance, so
        // selections persist across popups.
        showFilterPopup(new FilterListAdapter(this, GenreFilter.getInstance().getMovieGenres(), GenreFilter
                .getInstance().getCheckedMovieGenres(), GenreFilter.getInstance(), 1));
    }

}

/*
 * Sports tab of the guide. It gives AbstractFilterActivity the sports layout and adapter, and
 * routes fetching, parsing and end-of-data checks to the sports calls of ListingsService. Ads
 * follow the activity lifecycle. The static forceRefresh flags link the tabs: removing a channel
 * here marks the whats-on and movies tabs for reload, and this tab's own flag is consumed in
 * onResume. Opening a program starts the channel schedule with the program id and sports as
 * parent.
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
import se.calronor.tvapp.core.listadapters.SportsListAdapter;

import usa.jersey.tvlistings.R;

public abstract class AbstractSportsActivity extends AbstractFilterActivity {

	/**
	 * Created in onCreate, which runs before onStart and onResume use it.
	 */
	private AdsController adsController;

	/**
	 * This tab's own reload flag, set by the screens that change what it lists. On resume it is
	 * handed to AbstractFilterActivity's flag, which is shared with the movies tab, and cleared.
	 */
	public static boolean forceRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This superclass overload takes the layout and the list adapter, so the view is set up by
		// this call.
		super.onCreate(savedInstanceState, R.layout.sports, new SportsListAdapter(this));
		Logger.i("CREATE :: SportsActivity");
		adsController = new AdsController(this);
	}

	@Override
	protected void fetchFreshData(int delaysMs) {
		// selectedProvider, addedTime and searchQuery are inherited state, and delaysMs is passed
		// through unchanged.
		ListingsService.fetchListingsForSports(this, selectedProvider, addedTime, searchQuery, delaysMs);
	}

	@Override
	public void parseOneSet() {
		ListingsService.parseListingsForSports(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		adsController.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		adsController.onStop();
	}

	@Override
	protected void onResume() {
		// AbstractFilterActivity.onResume applies its flag once, so this tab's flag is handed on.
		AbstractFilterActivity.forceRefresh = forceRefresh;
		// Cleared before super.onResume, so a flag set later, while this tab is in use, waits for
		// the next resume.
		forceRefresh = false;
		super.onResume();
		adsController.onResume();
	}

	@Override
	public boolean hasParserReachedEnd() {
		return ListingsService.hasSportsReachedEnd();
	}

	@Override
	public void removeChannel(Object selectedItem) {
		// The superclass does the removal. The two other tabs are then flagged, because their
		// lists were built before the channel was removed.
		super.removeChannel(selectedItem);
		AbstractWhatsOnActivity.forceRefresh = true;
		AbstractMoviesActivity.forceRefresh = true;
	}

	@Override
	public void performGotoAction(Object selectedItem) {
		FilterProgram item = (FilterProgram) selectedItem;
		Intent intent = new Intent(this, ApplicationSettings.getMarketStrategy().getChannelScheduleActivity());
		intent.putExtra("tvguide.param.ch.id", item.channelId);
		intent.putExtra("tvguide.param.ch.icon", item.channelIcon);
		intent.putExtra("tvguide.param.ch.name", item.channelCallsign);
		intent.putExtra("tvguide.param.ch.number", item.channelNumber);
		intent.putExtra("tvguide.param.prog.id", item.programId);
		// startTime and programId are passed as stored, with no time conversion, unlike the
		// reminders screen.
		intent.putExtra("tvguide.param.prog.time", item.startTime);
		intent.putExtra("tvguide.param.parent", "tvguide.attrib.sports");
		startActivity(intent);
	}

	@Override
	protected void showFilterPopup() {
		// One GenreFilter instance supplies the full sports genre list, the checked subset and
		// itself to the popup adapter.
		showFilterPopup(new FilterListAdapter(this, GenreFilter.getInstance().getSportsGenres(), GenreFilter.getInstance().getCheckedSportsGenres(),
				GenreFilter.getInstance(), 2));
	}
}

/*
 * Lists the current provider's channels, loaded through the base listings activity's fetch and
 * parse hooks. It adds menu items to select or deselect every channel at once. A channel is hidden
 * by placing a key built from its id and number in the shared ChannelFilter collection. Both bulk
 * actions do the same things: they mark the what's-on, movies and sports screens for forced
 * refresh, update each adapter item's selected flag, redraw the visible rows and persist the new
 * filter.
 */
package se.calronor.tvapp.core.activities.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractMoviesActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractSportsActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractWhatsOnActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.data.ListingsService;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.domain.Channel;
import se.calronor.tvapp.core.listadapters.ArrayAdapterWithSections;
import se.calronor.tvapp.core.listadapters.SelectChannelsListAdapter;

import usa.jersey.tvlistings.R;

public abstract class AbstractSelectChannelsActivity extends AbstractListingsActivity {

	/**
	   Called when the activity is first created. 
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.select_channels);
	    setListAdapter(new SelectChannelsListAdapter(this));
	    
	    Logger.v("Starting SelectChannelsActivity");
	    
		menuOverridden = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void fetchFreshData(int networkDelay) {
		// Channels are fetched for the provider saved in preferences, and the delay is passed on
		// unchanged.
		ListingsService.fetchListOfChannels(this, ApplicationSettings.getProvider(this), networkDelay);
	}

	@Override
	public void parseOneSet() {
		ListingsService.parseListOfChannels(this);
	}

	@Override
	public boolean hasParserReachedEnd() {
		return ListingsService.hasListOfChannelsReachedEnd();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Base items are added first. Ids 8 and 9 are handled here before delegation, so base menu
		// items must not reuse them.
		boolean result = super.onCreateOptionsMenu(menu);

		// 8: select all, 9: select none
		menu.add(0, 8, 0, R.string.menu_select_all);
		menu.add(0, 9, 0, R.string.menu_select_none);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 8:
			selectAll();
			return true;
		case 9:
			deselectAll();
			return true;
		}

		// Any other id falls through to the base class handler.
		return super.onOptionsItemSelected(item);
	}

	private void selectAll() {
		Logger.v("Selecting ALL channels");
		AbstractWhatsOnActivity.forceRefresh = true;
		AbstractMoviesActivity.forceRefresh = true;
		AbstractSportsActivity.forceRefresh = true;
		
		// An empty filter hides nothing, so clearing it is all that selecting everything needs.
		ChannelFilter.getInstance().filtered.clear();
		
		ArrayAdapterWithSections adapter = (ArrayAdapterWithSections)getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Channel chan = (Channel)adapter.getItem(i);
			chan.selected = true;
		}
		// Redraws the visible rows so they show the changed selected flags.
		getListView().invalidateViews();
		
		// The cleared filter is persisted by saving an empty string directly, whereas deselectAll
		// goes through ChannelFilter.saveState.
		ApplicationSettings.savePrefsValue(this, "prefs_filtered_channels", "");
	}

	private void deselectAll() {
		Logger.v("Deselecting ALL channels");
		AbstractWhatsOnActivity.forceRefresh = true;
		AbstractMoviesActivity.forceRefresh = true;
		AbstractSportsActivity.forceRefresh = true;
		
		ChannelFilter.getInstance().filtered.clear();
		ArrayAdapterWithSections adapter = (ArrayAdapterWithSections)getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Channel chan = (Channel)adapter.getItem(i);
			chan.selected = false;
			// Every listed channel's key is added. The collection was cleared above, so keys from
			// earlier runs are not kept.
			ChannelFilter.getInstance().filtered.add(chan.id + chan.number);
		}
		getListView().invalidateViews();
		
		// Channel filtering functions different from others.
		ChannelFilter.getInstance().saveState(this);
	}
	
}

/*
 * Whats-on tab: lists what each channel shows at a chosen time, on top of
 * AbstractListingsActivity, whose fetch, parse and end-check hooks it points at the whats-on calls
 * of ListingsService. It also serves as the search result screen: a search intent supplies a
 * trimmed query and the time offset, and the title bar shows both. Row taps and the overridden
 * actions work on a WhatsOn item and its first program: open the channel schedule, add a reminder,
 * share, hide the channel or watch now. Hiding a channel sets the static forceRefresh flags of the
 * movies and sports tabs.
 */
package se.calronor.tvapp.core.activities.tvguide;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import se.calronor.tvapp.core.activities.AdsController;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.ListingsService;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.domain.WhatsOn;
import se.calronor.tvapp.core.listadapters.WhatsOnListAdapter;

import usa.jersey.tvlistings.R;

public abstract class AbstractWhatsOnActivity extends AbstractListingsActivity {

	/**
	 * Set by other tabs when a change affects this list. onResume moves it into forceRefreshView
	 * and clears it.
	 */
	public static boolean forceRefresh = false;
	private AdsController adsController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i("CREATE :: WhatsOnActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatson);
		setListAdapter(new WhatsOnListAdapter(this));

		initForwardAndBackButtons();

		// Defaults for a normal launch; a search intent below overwrites searchQuery.
		menuShowFilter = false;
		searchQuery = null;

		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The watch-now entry is added only when the settings allow it.
				menu.add(0, 1, 0, R.string.dialog_goto);
				menu.add(0, 4, 0, R.string.dialog_add_reminder);
				menu.add(0, 2, 0, R.string.dialog_share_with_friend);
				menu.add(0, 3, 0, R.string.dialog_remove_chan);
				if (ApplicationSettings.showConnectWithLogitechHarmony(AbstractWhatsOnActivity.this)) {
					menu.add(0, 100, 0, R.string.logitech_watch_now);
				}
			}
		});

		Intent intent = getIntent();
		// A search launch carries the query and, in the app data bundle built by
		// onSearchRequested, the time offset, so results keep the time the user was browsing. A
		// missing addedTime falls back to 0.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			this.searchQuery = intent.getStringExtra(SearchManager.QUERY);
			if (this.searchQuery != null) {
				this.searchQuery = this.searchQuery.trim();
			}
			if (appData != null) {
				this.addedTime = appData.getInt("addedTime", 0);
			}
			Logger.d("Detected search query = " + searchQuery);
		}

		// The title view must be set before updateTitleBar, which does nothing while it is null.
		this.topTitle = (TextView) findViewById(R.id.top_date_time);
		updateTitleBar();

		adsController = new AdsController(this);
	}

	@Override
	public boolean onSearchRequested() {

		boolean searched = false;
		// Only a screen that is not already showing results starts a new search. On a result
		// screen this returns false and no search starts.
		if (searchQuery == null) {
			Bundle appData = new Bundle();
			appData.putInt("addedTime", this.addedTime);
			startSearch(null, false, appData, false);
			searched = true;
		}
		return searched;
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
		// Copied before super.onResume so the superclass resume sees the value. Clearing the
		// static flag makes one request count for a single resume.
		forceRefreshView = forceRefresh;
		forceRefresh = false;
		super.onResume();
		adsController.onResume();
	}

	@Override
	protected void fetchFreshData(int delaysMs) {
		ListingsService.fetchListingsForWhatsOn(this, selectedProvider, addedTime, searchQuery, delaysMs);
	}

	@Override
	public void parseOneSet() {
		ListingsService.parseListingsForWhatsOn(this);
	}

	@Override
	public boolean hasParserReachedEnd() {
		return ListingsService.hasWhatsOnReachedEnd();
	}

	@Override
	public void updateTitleBar() {
		if (topTitle != null) {

			// addedTime 0 shows the "right now" title. Otherwise addedTime times 30 is passed to
			// getFormattedTimeWithServerOffset, so 2 gives 60. Times that fall today use
			// listings_today; other days use listings_day with the weekday name.
			if (addedTime == 0) {
				topTitle.setText(getResources().getString(R.string.listings_right_now));
			} else {
				Date date = TimeUtil.getFormattedTimeWithServerOffset(addedTime * 30, true);
				String formattedDayTime = null;
				if (TimeUtil.isToday(date)) {
					formattedDayTime = TimeUtil.getFormattedTime(date, this);
					topTitle.setText(String.format(getResources().getString(R.string.listings_today), formattedDayTime));
				} else {
					formattedDayTime = TimeUtil.getFormattedTime(date, this);
					topTitle.setText(String.format(getResources().getString(R.string.listings_day), TimeUtil.WEEKDAY.format(date), formattedDayTime));
				}
			}

			// During a search, the query text is appended to whichever title was just set.
			if (searchQuery != null) {
				String topText = (String) topTitle.getText();
				String searchText = String.format(getResources().getString(R.string.listings_search), searchQuery);
				topTitle.setText(topText + searchText);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		performGotoAction(l.getItemAtPosition(position));
	}

	@Override
	public void removeChannel(Object selectedItem) {
		WhatsOn item = (WhatsOn) selectedItem;
		// The channel is excluded under channelId + channelNumber, and the other tabs are flagged
		// to reload. This list drops the row at once instead of fetching again.
		ChannelFilter.getInstance().exclude(this, (item.channelId + item.channelNumber));
		AbstractMoviesActivity.forceRefresh = true;
		AbstractSportsActivity.forceRefresh = true;
		@SuppressWarnings("unchecked")
		ArrayAdapter<WhatsOn> adapter = (ArrayAdapter<WhatsOn>) getListView().getAdapter();
		adapter.remove(item);
	}

	@Override
	public void performGotoAction(Object selectedItem) {
		WhatsOn item = (WhatsOn) selectedItem;
		Intent intent = new Intent(AbstractWhatsOnActivity.this, ApplicationSettings.getMarketStrategy().getChannelScheduleActivity());
		intent.putExtra("tvguide.param.ch.id", item.channelId);
		intent.putExtra("tvguide.param.ch.icon", item.channelIcon);
		intent.putExtra("tvguide.param.ch.name", item.channelCallsign);
		intent.putExtra("tvguide.param.ch.number", item.channelNumber);
		// The first program's raw time is passed as the program time, and no program id is sent.
		intent.putExtra("tvguide.param.prog.time", item.first.timeRaw);
		intent.putExtra("tvguide.param.parent", "tvguide.attrib.whatson");
		startActivity(intent);
	}

	/**
	 * Switch to a channel configured in Logitech Harmony
	 */
	@Override
	public void handleLogitechSwitchChannel(Object selectedItem) {
		WhatsOn item = (WhatsOn) selectedItem;
		startActivity(createLogitechHarmonyIntent(item.channelNumber, item.channelCallsign));
	}

	@Override
	public void openShareWithFriendsPopup(Object selectedItem) {
		WhatsOn item = (WhatsOn) selectedItem;
		Resources resources = getResources();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// Uses the first program's title and raw time, formatted in the user's 12- or 24-hour
		// setting.
		String template = String.format(resources.getString(R.string.dialog_send_template),
				item.first.title, item.channelCallsign, TimeUtil.getTimeAsLocal(item.first.timeRaw, false, ApplicationSettings.use24hourClock(this)));
		sendIntent.putExtra(Intent.EXTRA_TEXT, template);
		startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.dialog_send_header)));
	}

	@Override
	public void handleReminderRequest(Object pressedItem) {
		WhatsOn pressed = (WhatsOn) pressedItem;
		// The reminder is made for the first program. Two arguments are passed as empty strings,
		// and the raw time is converted with getAsLocal.
		showReminderPopup(pressed.first.title, "", "", TimeUtil.getAsLocal(pressed.first.timeRaw), pressed.channelNumber, pressed.channelCallsign, pressed.channelIcon, pressed.channelId, pressed.first.quals);
	}

}

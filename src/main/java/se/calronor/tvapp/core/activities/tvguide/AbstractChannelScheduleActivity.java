/*
 * Shows one channel's schedule as a list, with a header built from channel parameters that are
 * read from the saved instance state first and the launching intent's extras second. The day
 * offset addedTime comes from the clicked programme's time when one is given. That offset drives
 * both the title bar and the fetch through ListingsService, whose parsing and end-of-data checks
 * are called by the base listings activity. After each update the list scrolls to the row whose
 * start time matches the clicked programme. Tapping a row opens a context menu offering a reminder
 * or a share.
 */
package se.calronor.tvapp.core.activities.tvguide;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import se.calronor.tvapp.core.activities.AdsController;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.ListingsService;
import se.calronor.tvapp.core.domain.ChannelListing;
import se.calronor.tvapp.core.listadapters.ArrayAdapterWithSections;
import se.calronor.tvapp.core.listadapters.ChannelScheduleListAdapter;
import se.calronor.tvapp.core.listadapters.ImageCache;

import usa.jersey.tvlistings.R;

public abstract class AbstractChannelScheduleActivity extends AbstractListingsActivity {

	private String channelNo, channelCallsign, channelId, channelIcon;
	private String clickedProgTime;
	private TextView channelNameView;
    private AdsController adsController;

	/**
	 * onResume copies this into forceRefreshView and then clears it, so a refresh requested from
	 * elsewhere reaches only the next schedule screen that resumes.
	 */
	public static boolean forceRefresh = false; // Static to keep value between instances

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Logger.i("CREATE :: ChannelScheduleActivity");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		setListAdapter(new ChannelScheduleListAdapter(this));

		timeSelectionEnabled = false;
		menuOverridden = true;

		channelNameView = (TextView) findViewById(R.id.schedule_channel_name);
		TextView channelNameShortView = (TextView) findViewById(R.id.schedule_channel_name_short);

		// Each parameter prefers the saved state over the intent extras, so values restored after
		// recreation win; a key missing from both, or absent extras, leaves the field null.
		channelId = savedInstanceState != null ? savedInstanceState.getString("tvguide.param.ch.id") : null;
		if (channelId == null) {
			Bundle extras = getIntent().getExtras();
			channelId = extras != null ? extras.getString("tvguide.param.ch.id") : null;
		}

		channelCallsign = savedInstanceState != null ? savedInstanceState.getString("tvguide.param.ch.name") : null;
		if (channelCallsign == null) {
			Bundle extras = getIntent().getExtras();
			channelCallsign = extras != null ? extras.getString("tvguide.param.ch.name") : null;
		}

		channelNo = savedInstanceState != null ? savedInstanceState.getString("tvguide.param.ch.number") : null;
		if (channelNo == null) {
			Bundle extras = getIntent().getExtras();
			channelNo = extras != null ? extras.getString("tvguide.param.ch.number") : null;
		}

		channelIcon = savedInstanceState != null ? savedInstanceState.getString("tvguide.param.ch.icon") : null;
		if (channelIcon == null) {
			Bundle extras = getIntent().getExtras();
			channelIcon = extras != null ? extras.getString("tvguide.param.ch.icon") : null;
		}

		clickedProgTime = savedInstanceState != null ? savedInstanceState.getString("tvguide.param.prog.time") : null;
		if (clickedProgTime == null) {
			Bundle extras = getIntent().getExtras();
			clickedProgTime = extras != null ? extras.getString("tvguide.param.prog.time") : null;
		}

		// Must come after clickedProgTime is read and before updateTitleBar and any fetch, since
		// both use addedTime.
		updateAddedTime();

		String parent = savedInstanceState != null ? savedInstanceState.getString("tvguide.param.parent") : null;
		if (parent == null) {
			Bundle extras = getIntent().getExtras();
			parent = extras != null ? extras.getString("tvguide.param.parent") : null;
		}
		// Only the three known parent values recolour the header; null or any other value keeps
		// the layout's colours.
		updateParentColors(parent);

		ImageView channelIconView = (ImageView) findViewById(R.id.schedule_channel_icon);
		// When the cache returns no bitmap for this icon name, the default channel icon is shown
		// instead.
		Bitmap icon = ImageCache.getIcon(channelIcon, getAssets());
		if (icon != null) {
			channelIconView.setImageBitmap(icon);
		} else {
			channelIconView.setImageResource(R.drawable.defaultchannelicon);
		}

		channelNameView.setText(channelCallsign);
		// String concatenation prints a missing value as null, so with neither extra passed the
		// text reads "null - null".
		channelNameShortView.setText(channelNo + " - " + channelCallsign);

		addedTimeLimit = 2;
		initForwardAndBackButtons();

		topTitle = (TextView) findViewById(R.id.top_date_time);
		updateTitleBar();

		// Ids 4 and 2 are the reminder and share entries, the only two actions a schedule row
		// offers.
		getListView().setOnCreateContextMenuListener(new ListView.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 4, 0, R.string.dialog_add_reminder);
				menu.add(0, 2, 0, R.string.dialog_share_with_friend);
			}
		});

        adsController = new AdsController(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, 6, 0, R.string.menu_reminders).setIcon(R.drawable.menu_reminders);

		menu.add(0, 2, 0, R.string.menu_settings).setIcon(R.drawable.menu_settings);
		menu.add(0, 4, 0, R.string.menu_about).setIcon(R.drawable.menu_about);

		return result;
	}

	private void updateParentColors(String parent) {
		View topArea = findViewById(R.id.top_area);
		View topDateArea = findViewById(R.id.top_date_area);

		Logger.d("Setting colors to parent " + parent);

		if ("tvguide.attrib.whatson".equals(parent)) {
			topArea.setBackgroundResource(R.color.col_whats_on);
			topDateArea.setBackgroundResource(R.color.col_whats_on_light);
		} else if ("tvguide.attrib.movies".equals(parent)) {
			topArea.setBackgroundResource(R.color.col_movies);
			topDateArea.setBackgroundResource(R.color.col_movies_light);
		} else if ("tvguide.attrib.sports".equals(parent)) {
			topArea.setBackgroundResource(R.color.col_sports);
			topDateArea.setBackgroundResource(R.color.col_sports_light);
		}
	}

	/**
	 * A null or empty time leaves addedTime at its current value; otherwise the time is parsed
	 * with the server offset and turned into a TV-day count.
	 */
	private void updateAddedTime() {
		if (clickedProgTime != null && !clickedProgTime.equals("")) {
			addedTime = TimeUtil.getAddedTVDaysForDate(TimeUtil.parseWithOffset(clickedProgTime));
		}
	}

	@Override
	protected void fetchFreshData(int delaysMs) {
		ListingsService.fetchListingsForChannel(this, channelId, addedTime, delaysMs);
	}

	@Override
	public void parseOneSet() {
		ListingsService.parseListingsForChannel(this);
	}

	@Override
	public boolean hasParserReachedEnd() {
		return ListingsService.hasListingsReachedEnd();
	}

	@Override
	public void updateTitleBar() {
		// Offset 0 shows the "today" text with no time. Otherwise addedTime is multiplied by 60
		// and by 24, or by 12 when shouldUseSameDay() holds, so an offset of 2 passes 2880, or
		// 1440 in same-day mode. Only the weekday is shown.
		if (addedTime == 0) {
			topTitle.setText(getResources().getString(
					R.string.listings_today_notime));
		} else {
			int hoursToAdd = 24;
			if (TimeUtil.shouldUseSameDay()) {
				hoursToAdd = 12;
			}

			Date date = TimeUtil.getFormattedTimeWithServerOffset(addedTime * 60 * hoursToAdd, true);
			topTitle.setText(TimeUtil.WEEKDAY.format(date));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

       Logger.i("PAUSE :: ChannelSelected");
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
		// The flag is copied before super.onResume() so the base class sees it during resume, and
		// it is cleared so it takes effect once.
		forceRefreshView = forceRefresh;
		forceRefresh = false;

		super.onResume();

		Logger.trackEvent("ChannelSelected", channelId);
        adsController.onResume();
	}

	@Override
	public void handleExtra(Object extra) {
		// The extra must be a String; any other type throws ClassCastException here.
		channelNameView.setText((String) extra);
	}

	@Override
	public void postUpdateHook() {
		ArrayAdapterWithSections adapter = (ArrayAdapterWithSections) getListAdapter();

		// Scroll down to clicked item
		int scrollToIdx = 0;
		// The time is parsed with INPUT_FORMAT and compared to each row's start time to the
		// millisecond. The loop never breaks, so the last matching row wins. Rows with no start
		// time are skipped, and if parsing fails or nothing matches, the list is placed at the
		// top.
		if (clickedProgTime != null && !clickedProgTime.equals("")) {
			try {
				Date progTimeDate = TimeUtil.INPUT_FORMAT.parse(clickedProgTime);
				for (int i = 0; i < adapter.getCount(); ++i) {
					ChannelListing listing = (ChannelListing) adapter.getItem(i);
					if (listing.startTime != null && listing.startTime.getTime() == progTimeDate.getTime()) {
						scrollToIdx = i;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Logger.e("Failed scrolling down to clicked item");
			}
		}
		getListView().setSelection(scrollToIdx);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.d("Back pressed - Cancelling activity");
			// The activity is finished, yet the key event still goes on to the superclass handler.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		openContextMenu(v);
	}

	@Override
	public void openShareWithFriendsPopup(Object wo) {
		ChannelListing pressed = (ChannelListing) wo;

		Resources res = getResources();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The template is filled with the title, this screen's callsign and the listing's time
		// field, in that order; the chooser then lets the user pick the sending app.
		String template = String.format(
				res.getString(R.string.dialog_send_template), pressed.title, channelCallsign, pressed.time);
		sendIntent.putExtra(Intent.EXTRA_TEXT, template);
		startActivity(Intent.createChooser(sendIntent, res.getString(R.string.dialog_send_header)));
	}

	@Override
	public void handleReminderRequest(Object pressedItem) {
		ChannelListing pressed = (ChannelListing) pressedItem;

		// The start time is converted to local time, and the channel details come from this
		// screen's fields rather than from the listing.
		showReminderPopup(pressed.title, pressed.episodeInfo, pressed.qualityRating, TimeUtil.getAsLocal(pressed.startTime),
				channelNo, channelCallsign, channelIcon, channelId, pressed.quals);
	}
}

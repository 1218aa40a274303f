/*
 * Serves as the shared base for filtered listing screens, whose subclasses pass their layout and
 * adapter to the package-level onCreate. The offset addedTime selects a two-hour window that is
 * shown in the title bar. A search intent fills searchQuery and restores addedTime from the app
 * data that onSearchRequested attaches when it starts a search. Tapping a row runs the go-to
 * action. The context menu offers go-to, reminder, share, channel removal and, depending on
 * settings, a watch-now entry, and the handlers here cast the row to FilterProgram.
 */
package se.calronor.tvapp.core.activities.tvguide;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.domain.FilterProgram;
import se.calronor.tvapp.core.listadapters.ArrayAdapterWithSections;
import se.calronor.tvapp.core.listadapters.FilterListAdapter;

import usa.jersey.tvlistings.R;

public abstract class AbstractFilterActivity extends AbstractListingsActivity {

    public static boolean forceRefresh = false; // Set by the Movies or Sports tab from its own flag on each resume, applied once

    /**
     * Subclasses call this with their own layout and adapter; the layout has to be set before
     * getListView and findViewById are used below.
     */
    void onCreate(Bundle savedInstanceState, int layout, ArrayAdapter listAdapter) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        setListAdapter(listAdapter);
        initForwardAndBackButtons();

        getListView().setOnCreateContextMenuListener(new ListView.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 1, 0, R.string.dialog_goto);
                menu.add(0, 4, 0, R.string.dialog_add_reminder);
                menu.add(0, 2, 0, R.string.dialog_share_with_friend);
                menu.add(0, 3, 0, R.string.dialog_remove_chan);

                // The watch-now entry, id 100, is added only while the setting allows it, and the
                // setting is checked each time the menu opens.
                if (ApplicationSettings.showConnectWithLogitechHarmony(AbstractFilterActivity.this)) {
                    menu.add(0, 100, 0, R.string.logitech_watch_now);
                }
            }
        });

        Intent intent = getIntent();
        // Only a search intent sets searchQuery, which is trimmed. addedTime falls back to 0 when
        // the app data lacks the key, and stays unchanged when no app data came with the intent.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            if (searchQuery != null) {
                searchQuery = searchQuery.trim();
            }
            if (appData != null) {
                addedTime = appData.getInt("addedTime", 0);
            }

            Logger.d("Detected search query = " + searchQuery);
        }
        topTitle = (TextView) findViewById(R.id.top_date_time);
        updateTitleBar();
    }

    @Override
    public boolean onSearchRequested() {
        boolean isStarted = false;

        // A search starts only from a screen that is not already showing results, and it carries
        // the current addedTime so the results cover the same window. On a results screen this
        // returns false and no new search opens.
        if (searchQuery == null) {
            Bundle appData = new Bundle();
            appData.putInt("addedTime", addedTime);
            startSearch(null, false, appData, false);
            isStarted = true;
        }
        return isStarted;
    }

    @Override
    protected void onResume() {
        // The flag is copied before super.onResume() so the base class sees it, then cleared so it
        // is applied once.
        forceRefreshView = forceRefresh;
        forceRefresh = false;
        super.onResume();
    }

    @Override
    public void updateTitleBar() {
        if (addedTime == 0) {
            topTitle.setText(getResources().getString(R.string.listings_right_now));
        } else {
            // Each addedTime step is worth 30; for example, 4 passes 120. The title covers a
            // two-hour window.
            Date date = TimeUtil.getFormattedTimeWithServerOffset(addedTime * 30, true);
            Date endTime = new Date(date.getTime() + 2 * DateUtils.HOUR_IN_MILLIS);
            String timeSpan = TimeUtil.getFormattedTime(date, this) + " - " + TimeUtil.getFormattedTime(endTime, this);
            if (TimeUtil.isToday(date)) {
                topTitle.setText(String.format(getResources().getString(R.string.listings_today), timeSpan));
            } else {
                topTitle.setText(String.format(getResources().getString(R.string.listings_day), TimeUtil.WEEKDAY.format(date), timeSpan));
            }
        }
        if (searchQuery != null) {
            // The search note is appended after the date text, so this has to run after the title
            // has been set above.
            String topText = (String) topTitle.getText();
            String searchText = String.format(getResources().getString(R.string.listings_search), searchQuery);
            topTitle.setText(topText + searchText);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        performGotoAction(l.getItemAtPosition(position));
    }

    @Override
    public void removeChannel(Object input) {
        // The exclusion key is channelId followed directly by channelNumber, while the rows below
        // are matched by channelId alone.
        FilterProgram fp = (FilterProgram) input;

        // Exclude the channel in the channel filter
        ChannelFilter.getInstance().exclude(this, fp.channelId + fp.channelNumber);

        // Remove all programs of the channel from the list
        ArrayList<FilterProgram> rowsToRemove = new ArrayList<FilterProgram>();
        // Matching rows are collected first and removed afterwards, because removing while
        // indexing would shift later rows down and skip some of them.
        ArrayAdapter adapter = (ArrayAdapter) getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            FilterProgram row = (FilterProgram) adapter.getItem(i);
            if (row.channelId.equals(fp.channelId)) {
                rowsToRemove.add(row);
            }
        }
        for (FilterProgram itemToRemove : rowsToRemove) {
            adapter.remove(itemToRemove);
        }
    }

    @Override
    public void handleLogitechSwitchChannel(Object input) {
        FilterProgram pressed = (FilterProgram) input;
        startActivity(createLogitechHarmonyIntent(pressed.channelNumber, pressed.channelCallsign));
    }

    @Override
    public void openShareWithFriendsPopup(Object wo) {
        FilterProgram pressed = (FilterProgram) wo;

        Resources res = getResources();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The start time is shown in local time, in the 12- or 24-hour form chosen in the
        // settings.
        String template = String.format(
                res.getString(R.string.dialog_send_template),
                pressed.title, pressed.channelCallsign, TimeUtil.getTimeAsLocal(pressed.startTime, false, ApplicationSettings.use24hourClock(this)));
        sendIntent.putExtra(Intent.EXTRA_TEXT, template);
        startActivity(Intent.createChooser(sendIntent, res.getString(R.string.dialog_send_header)));
    }

    @Override
    public void handleReminderRequest(Object pressedItem) {
        FilterProgram pressed = (FilterProgram) pressedItem;

        // All channel details here come from the pressed row itself.
        showReminderPopup(pressed.title, pressed.episodeInfo, pressed.qualityRating, TimeUtil.getAsLocal(pressed.startTime),
                pressed.channelNumber, pressed.channelCallsign, pressed.channelIcon,
                pressed.channelId, pressed.quals);
    }

    @Override
    public void postUpdateHook() {
        ArrayAdapterWithSections adapter = (ArrayAdapterWithSections) getListAdapter();

        // Scroll to the first item with a duration of at most 1
        int scrollToIdx = 0;
        for (int i = 0; i < adapter.getCount(); ++i) {
            FilterProgram fp = (FilterProgram) adapter.getItem(i);
            if (fp.duration <= 1) {
                scrollToIdx = i;
                break;
            }
        }
        // When no row qualifies, the list stays at the top.
        getListView().setSelection(scrollToIdx);
    }

    void showFilterPopup(FilterListAdapter filterListAdapter) {
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(this);
        alertDialog.setIcon(R.drawable.icon_filter_white);
        alertDialog.setTitle(R.string.dialog_filter_header);
        // A one-entry placeholder makes the dialog build a multi-choice ListView, whose adapter is
        // then replaced by filterListAdapter right after show(). Any exception thrown while
        // showing the dialog or setting the adapter is caught and ignored.
        String[] items = {""};
        boolean[] itemsBoolean = {true};
        alertDialog.setMultiChoiceItems(items, itemsBoolean, null);
        alertDialog.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Confirming only reloads from offset zero of the delay; the dialog's
                        // checked state is not read here.
                        refreshData(0);
                    }
                });

        try {
            AlertDialog alert = alertDialog.show();
            alert.getListView().setAdapter(filterListAdapter);
        } catch (Exception e) {
            /* ignore */
        }
    }
}

/*
 * Base list screen for TV listings: it shows a loading view while a subclass loads rows through
 * fetchFreshData, and swaps the list back in when hideLoadingView runs. The integer addedTime is
 * the offset subclasses pass when fetching. The forward and back buttons and the day and time
 * picker change it, and each change cancels running ListingsService tasks before refreshData
 * starts a new load. The currentlyRefreshing flag blocks a second load until tasks are cancelled,
 * the activity resumes, or the retry button is pressed. The class also builds the options menu,
 * sends context menu actions to overridable hooks, and shows connection, maintenance, about and
 * reminder dialogs.
 */
package se.calronor.tvapp.core.activities.tvguide;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.ListingsService;
import se.calronor.tvapp.core.notifications.Notifications;

import usa.jersey.tvlistings.R;

/**
 * The Class AbstractListingsActivity.
 */
public abstract class AbstractListingsActivity extends ListActivity {

    // UI Related Members
    /** The top title. */
    protected TextView topTitle;
    /** The loading view. */
    private View loadingView;
    /** The list view. */
    private ListView listView;
    /** The back button. */
    private Button backButton;
    /** The forward button. */
    private Button forwardButton;

    // Data Related Members
    /** The added time. */
    protected int addedTime = 0;
    /** The added time limit. */
    protected int addedTimeLimit = 96;
    /** is the time selection enabled. Top Title acts as the button */
    protected boolean timeSelectionEnabled = true;
    /** overriding the menu. */
    protected boolean menuOverridden = false;
    /** Whether listings are requested automatically on resume */
    protected boolean autoRequest = true;
    /** last Refreshed Time Stamp */
    public long lastRefreshedTimeStamp = 0;
    /** Is the activity dealing with a data refresh */
    public boolean currentlyRefreshing = false;
    /** force refreshing the view */
    protected boolean forceRefreshView = false;

    /** selected provider */
    protected String selectedProvider = "";

    /** handle search queries */
    protected String searchQuery;

    /**
     * show or hide the filter button. it is hidden for activity without filter
     * logic
     */
    protected boolean menuShowFilter = true;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The analytics session opened here is closed in onStop, so sessions pair with the
        // activity's visible lifetime.
        FlurryAgent.onStartSession(this, ApplicationSettings.getMarketStrategy().getFlurryKey());

        // Views are looked up here, so the subclass must have set its content view earlier. A
        // layout without these ids leaves the fields null, and showLoadingView and hideLoadingView
        // allow for that.
        loadingView = findViewById(R.id.loading);
        listView = (ListView) findViewById(android.R.id.list);

        // The provider is read again on every start, so a stored change is used the next time the
        // activity returns to the foreground.
        selectedProvider = ApplicationSettings.getProvider(this);
        Logger.v("Provider configured is " + selectedProvider);

        // The title works as the time picker button only if a subclass assigned topTitle before
        // calling super.onStart(). Taps are ignored while timeSelectionEnabled is false.
        if (topTitle != null) {
            topTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (timeSelectionEnabled) {
                        showTimeSelectorDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels outstanding fetches, and cancelAllActiveTasks also clears
        // currentlyRefreshing, so the next resume is not blocked.
        cancelAllActiveTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again so the guard in refreshData cannot swallow the load that updateListings
        // may start just below.
        currentlyRefreshing = false;
        // Subclasses that set autoRequest to false must start their own first load.
        if (autoRequest) {
            updateListings();
        }
    }

    /**
     * Subclasses call this after their layout is set. If the layout has no forward button, neither
     * button gets a listener and backButton stays null.
     */
    protected void initForwardAndBackButtons() {
        forwardButton = (Button) findViewById(R.id.forward);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Logger.v("Forward Pressed");
                    // Cancelling first matters: a load in progress keeps currentlyRefreshing set,
                    // and refreshData would then ignore the new offset.
                    cancelAllActiveTasks();
                    addedTime++;
                    updateButtonsEnabled();
                    // The 500 ms delay is handed on to fetchFreshData, so rapid taps each restart
                    // the delayed fetch with the latest offset.
                    refreshData(500);
                    updateTitleBar();
                }
            });

            // The back button is looked up only when a forward button exists, and it is assumed to
            // be present then.
            backButton = (Button) findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Logger.v("Back Pressed");
                    cancelAllActiveTasks();
                    // The offset is clamped so it never drops below zero, the current time slot.
                    addedTime--;
                    if (addedTime < 0) {
                        addedTime = 0;
                    }
                    updateButtonsEnabled();
                    refreshData(500);
                    updateTitleBar();

                }
            });
            updateButtonsEnabled();
        }
    }

    /**
     * Back is shown only when addedTime is above zero, and forward only while it is below
     * addedTimeLimit. calculateAddedTime counts in half hours, so with the limit at 96 forward
     * disappears 48 hours ahead. INVISIBLE keeps the buttons' space in the layout.
     */
    private void updateButtonsEnabled() {
        if (backButton == null || forwardButton == null) {
            return;
        }
        if (addedTime == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        if (addedTime >= addedTimeLimit) {
            forwardButton.setVisibility(View.INVISIBLE);
        } else {
            forwardButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update listings. Refreshes when forced or when the data is older than
     * ten minutes.
     */
    private void updateListings() {
        // lastRefreshedTimeStamp starts at 0 and is not written in this class, so without a write
        // elsewhere every resume reloads. Example: data stamped 12 minutes ago exceeds 10 × 60000
        // ms and reloads, while data from 5 minutes ago keeps the existing rows.
        if (forceRefreshView
                || System.currentTimeMillis() - lastRefreshedTimeStamp > 10 * DateUtils.MINUTE_IN_MILLIS) {
            Logger.d("Force refresh was " + forceRefreshView);
            refreshData(0);
            // The force flag is cleared only on the reload path, so it applies to a single resume.
            forceRefreshView = false;
        } else {
            Logger.d("Data did not need refreshing");
            // Keeping the existing rows still requires the list to be made visible and the title
            // updated.
            hideLoadingView();
        }
    }

    /**
     * Refresh data.
     * 
     * @param delaysMs
     *            the delays ms
     */
    protected void refreshData(final int delaysMs) {
        // Only one load runs at a time. Callers that must replace a running load call
        // cancelAllActiveTasks first, which clears this flag.
        if (currentlyRefreshing) {
            Logger.v("No point in refreshing while data is refreshing...");
            return;
        }
        currentlyRefreshing = true;

        Logger.d("Refreshing data");

        // The loading view is shown and the old rows removed before the fetch starts, so rows for
        // the previous offset are gone by the time new data arrives.
        showLoadingView();
        clearAllRows();
        fetchFreshData(delaysMs);
    }

    /**
     * Clear all rows. Removes all the rows from the list adapter.
     */
    public void clearAllRows() {
        Logger.d("clearing all rows");
        // Assumes the subclass installed an ArrayAdapter as the list adapter. Any other adapter
        // type fails this cast, and a missing adapter fails on clear().
        final ArrayAdapter<?> listAdapter = (ArrayAdapter<?>) getListAdapter();
        listAdapter.clear();
    }

    /**
     * Update title bar. Does nothing by default.
     */
    public void updateTitleBar() {
    }

    /**
     * Show loading view.
     */
    public void showLoadingView() {
        Logger.d("showLoadingView");
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

    }

    /**
     * Hide loading view.
     */
    public void hideLoadingView() {
        Logger.d("hideLoadingView");
        // The title is refreshed each time loading ends, which lets subclasses keep it in step
        // with addedTime through updateTitleBar.
        updateTitleBar();
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel all active tasks.
     */
    protected void cancelAllActiveTasks() {
        Logger.d("Cancelling all active tasks");
        // The flag is cleared right after cancelling so that the next refreshData call is
        // accepted.
        ListingsService.cancelAllTasks();
        currentlyRefreshing = false;
    }

    /**
     * Show connection down popup.
     */
    public void showConnectionDownPopup() {
        showConnectionDownPopup(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int itemClicked) {
                // The failed load may have left the flag set, so it is cleared before retrying;
                // otherwise refreshData would return at once.
                currentlyRefreshing = false;
                refreshData(0);
                dialog.dismiss();
            }
        });
    }

    /**
     * Show connection down popup.
     * 
     * @param retryAction
     *            the retry action
     */
    public void showConnectionDownPopup(final DialogInterface.OnClickListener retryAction) {
        // The loading view is hidden first, so the list rather than the loading indicator sits
        // behind the dialog.
        hideLoadingView();

        Logger.d("Showing Connection Down Popup");
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.dialog_attention_header);
        alertDialog.setMessage(R.string.dialog_conndown_info);
        alertDialog.setIcon(R.drawable.error);

        alertDialog.setPositiveButton(R.string.retry, retryAction);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int itemClicked) {
                // Cancel ends the whole activity, not just the dialog.
                finish();
                dialog.dismiss();
            }
        });
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Show maintenance downtime popup.
     * 
     * @param endTime
     *            the end time
     */
    public void showMaintenanceDowntimePopup(final String endTime) {
        hideLoadingView();
        Logger.d("Showing Maintenance Downtime Popup");
        // endTime is inserted with String.format, so the resource string must contain a matching
        // format specifier.
        final String message = String.format(getResources().getString(R.string.dialog_maint_info), endTime);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.dialog_maint_header);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.maint);

        alertDialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int itemClicked) {
                // Acknowledging ends the activity; no retry is offered for maintenance.
                finish();
                dialog.dismiss();
            }
        });
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Items are added only when menuOverridden is false. Their ids match the cases in
        // onOptionsItemSelected: 1 refresh, 2 settings, 3 time, 4 about, 5 filter, 6 reminders, 10
        // search.
        final boolean result = super.onCreateOptionsMenu(menu);

        if (!menuOverridden) {
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_set_time).setIcon(
                    R.drawable.menu_time);

            // While a search query is set, only the time item is offered.
            if (searchQuery == null) {
                menu.add(Menu.NONE, 10, Menu.NONE, R.string.menu_search).setIcon(
                        R.drawable.menu_search);

                final MenuItem filter = menu.add(Menu.NONE, 5, Menu.NONE, R.string.menu_filter);
                filter.setIcon(R.drawable.menu_filter);
                // The filter item is always added but stays disabled when menuShowFilter is false.
                filter.setEnabled(false);
                if (menuShowFilter) {
                    filter.setEnabled(true);
                }

                menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_reminders).setIcon(
                        R.drawable.menu_reminders);
                menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_settings).setIcon(
                        R.drawable.menu_settings);
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_refresh).setIcon(
                        R.drawable.menu_refresh);
                menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_about).setIcon(
                        R.drawable.menu_about);
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final android.view.MenuItem item) {
        boolean retVal = true;
        // Handled ids return true; any other id is passed to the superclass, which decides the
        // result.
        switch (item.getItemId()) {
            case 1: // refresh
                // Menu refresh does not cancel first, so it is ignored while currentlyRefreshing
                // is set.
                refreshData(0);
                break;
            case 3: // set time
                showTimeSelectorDialog();
                break;
            case 5: // filter
                showFilterPopup();
                break;
            case 4: // about
                showHelpAboutPopup();
                break;
            case 6: // reminders
                // Target activity classes come from the market strategy rather than being named
                // here.
                startActivity(new Intent(this, ApplicationSettings.getMarketStrategy().getMyRemindersActivity()));
                break;
            case 2: // settings
                startActivity(new Intent(this, ApplicationSettings.getMarketStrategy().getSettingsActivity()));
                break;
            case 10: // search
                onSearchRequested();
                break;
            case 7:

                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Show time selector dialog.
     */
    protected void showTimeSelectorDialog() {

        // Requires topTitle to be set, because its text seeds the selection of both spinners.
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.time_selector_dialog, (ViewGroup) findViewById(R.id.layout_root));
        final Spinner daySpinner = (Spinner) layout.findViewById(R.id.spinner_day);
        // Both builders split the title at its first space: the part before is matched against
        // weekday names, the part after against time labels.
        buildDaySpinner(daySpinner, topTitle.getText().toString());
        final Spinner timeSpinner = (Spinner) layout.findViewById(R.id.spinner_time);
        buildTimeSpinner(timeSpinner, topTitle.getText().toString());

        final Button primeTime = (Button) layout.findViewById(R.id.button_primetime);
        primeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Index 41 is half-hour slot 40, because index 0 holds the current time. That is
                // 40 × 30 minutes after midnight, 20:00.
                daySpinner.setSelection(0);
                timeSpinner.setSelection(41);
            }
        });
        final Button now = (Button) layout.findViewById(R.id.button_now);
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Index 0 in both spinners means today and now, which calculateAddedTime turns
                // into an offset of zero.
                daySpinner.setSelection(0);
                timeSpinner.setSelection(0);
            }
        });

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(layout);
        dialog.setTitle(R.string.dialog_time_title);
        dialog.setIcon(R.drawable.icon_clock);

        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int itemClicked) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(R.string.dialog_time_pick, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int itemClicked) {
                // Only the positive button applies the choice; cancel leaves addedTime unchanged.
                setTimeSelection(daySpinner, timeSpinner);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Builds the day spinner in the pop up for selecting new days
     * 
     * @param spinner
     *            the spinner
     * @param text
     *            the day
     */
    protected void buildDaySpinner(final Spinner spinner, final String text) {
        // The title must contain a space; without one, indexOf returns -1 and substring throws.
        final String day = text.substring(0, text.indexOf(" "));
        final ArrayAdapter<CharSequence> adapterForSpinner = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item);
        adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterForSpinner);
        // Index 0 is always the today label. Indices 1 to 3 are the next three days, and each
        // index also serves as the day count added in calculateAddedTime.
        adapterForSpinner.add(getResources().getString(R.string.dialog_time_today));
        int selectedIndex = 0;
        for (int i = 1; i <= 3; i++) {
            final Calendar time = new GregorianCalendar();
            // Entry i is the weekday i whole days from now.
            time.setTimeInMillis(TimeUtil.getDateWithServerOffset().getTime() + i * DateUtils.DAY_IN_MILLIS);
            // Days are counted from TimeUtil's offset-adjusted clock rather than the bare device
            // clock.
            final String newDay = TimeUtil.WEEKDAY.format(time.getTime());
            // A title whose first word matches one of the next three weekdays selects that entry;
            // otherwise the selection stays on today.
            if (newDay.equals(day)) {
                selectedIndex = i;
            }
            adapterForSpinner.add(newDay);
        }
        spinner.setSelection(selectedIndex);
    }

    /**
     * Builds the time spinner in the pop up for selecting new times
     * 
     * @param spinner
     *            the spinner
     * @param text
     *            the day
     */
    protected void buildTimeSpinner(final Spinner spinner, final String text) {
        // If the title has no space, indexOf + 1 is 0 and the whole title is compared.
        final String timeString = text.substring(text.indexOf(" ") + 1);
        final ArrayAdapter<CharSequence> adapterForSpinner = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item);
        adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterForSpinner);
        // Index 0 is the current time in the user's clock style, so the list has 49 entries and
        // half-hour slot i sits at index i + 1.
        if (ApplicationSettings.use24hourClock(this)) {
            adapterForSpinner.add(TimeUtil.TIME_24H.format(TimeUtil.getDateWithServerOffset().getTime()));
        } else {
            adapterForSpinner.add(TimeUtil.TIME_12H.format(TimeUtil.getDateWithServerOffset().getTime()));
        }
        int selectedIndex = 0;
        for (int i = 0; i < 48; i++) {
            final Calendar time = new GregorianCalendar();
            // Slots start from midnight of the device's own day; only the hour and minute appear
            // in the labels.
            time.set(Calendar.HOUR_OF_DAY, 0);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            // Slot i is midnight plus i half hours, e.g. i = 3 gives 01:30.
            time.setTimeInMillis(time.getTimeInMillis() + i * 30 * DateUtils.MINUTE_IN_MILLIS);

            String newTime = "";
            if (ApplicationSettings.use24hourClock(this)) {
                newTime = TimeUtil.TIME_24H.format(time.getTime());
            } else {
                newTime = TimeUtil.TIME_12H.format(time.getTime());
            }
            adapterForSpinner.add(newTime);
            if (newTime.equals(timeString)) {
                // A title time matching a slot label selects that slot; otherwise the selection
                // stays on the current-time entry.
                selectedIndex = i + 1;
            }
        }
        spinner.setSelection(selectedIndex);
    }

    /**
     * Sets the added time from the selected day and time
     * 
     * @param daySpinner
     *            day
     * @param timeSpinner
     *            time
     */
    private void setTimeSelection(final Spinner daySpinner, final Spinner timeSpinner) {
        // Day position is the number of days ahead; time position 0 means the current time.
        final int day = daySpinner.getSelectedItemPosition();
        final int time = timeSpinner.getSelectedItemPosition();
        // The new offset is stored before cancelling and refreshing so that fetchFreshData sees
        // it. Picking a later day can give a value above addedTimeLimit, in which case
        // updateButtonsEnabled hides the forward button.
        addedTime = calculateAddedTime(day, time, timeSpinner);
        cancelAllActiveTasks();
        updateButtonsEnabled();
        updateTitleBar();
        refreshData(0);
    }

    /**
     * Calculates the added time for when refreshing the schedule
     * 
     * @param daySelection
     *            day
     * @param timeSelection
     *            time
     * @param timeSpinner
     *            extracting the current shown time
     * @return the number of half hours from now, rounded up
     */

    private int calculateAddedTime(final int daySelection, final int timeSelection, final Spinner timeSpinner) {
        int addedTimeSelection = 0;
        // Today combined with the current-time entry returns 0 without parsing anything.
        if (daySelection != 0 || timeSelection != 0) {
            final Calendar current = new GregorianCalendar();
            current.setTime(TimeUtil.getDateWithServerOffset());
            final Calendar newTime = new GregorianCalendar();
            newTime.setTime(current.getTime());
            newTime.add(Calendar.DAY_OF_YEAR, daySelection);

            // Hour and minute come from the selected label rather than from its position, so the
            // current-time entry also works with a later day.
            final String timeString = timeSpinner.getSelectedItem().toString();
            final Calendar tempCalendar = new GregorianCalendar();
            if (ApplicationSettings.use24hourClock(this)) {
                try {
                    tempCalendar.setTime(TimeUtil.TIME_24H.parse(timeString));
                } catch (final ParseException e) {
                    Logger.e("AbstractListingsActivity: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                try {
                    tempCalendar.setTime(TimeUtil.TIME_12H.parse(timeString));
                } catch (final ParseException e) {
                    Logger.e("AbstractListingsActivity: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // If parsing failed, tempCalendar still holds the device's current time, and its hour
            // and minute are used. Seconds and milliseconds stay those of current, so the
            // difference is a whole number of minutes.
            newTime.set(Calendar.HOUR_OF_DAY, tempCalendar.get(Calendar.HOUR_OF_DAY));
            newTime.set(Calendar.MINUTE, tempCalendar.get(Calendar.MINUTE));

            final long diffInMs = newTime.getTimeInMillis() - current.getTimeInMillis();
            // Targets earlier than now give 0. Adding 0.99 before truncating rounds partial half
            // hours up: 75 minutes gives 2.5 + 0.99 = 3.49, which becomes 3; exactly 60 minutes
            // gives 2.99, which becomes 2.
            if (diffInMs > 0) {
                addedTimeSelection = (int) ((diffInMs / 1000.0) / 60 / 30 + 0.99);
            }
        }
        return addedTimeSelection;
    }

    /**
     * Show help about popup.
     */
    protected void showHelpAboutPopup() {

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.helpabout, (ViewGroup) findViewById(R.id.layout_root));
        final AlertDialog.Builder helpAbout = new AlertDialog.Builder(this);

        helpAbout.setTitle(R.string.dialog_help_title);
        helpAbout.setView(layout);
        // OK has no listener, so it only closes the dialog.
        helpAbout.setPositiveButton(android.R.string.ok, null);
        try {
            helpAbout.show();
        } catch (Exception e) {
        }
    }

    /**
     * Handles extra program attributes. Does nothing by default.
     * 
     * @param object
     *            the extra
     */
    public void handleExtra(final Object object) {

    }

    /**
     * Post update hook.
     */
    public void postUpdateHook() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(final MenuItem clickedItem) {
        boolean bRet = false;

        // Requires the context menu to have been created for an AdapterView item. The position
        // then indexes the list's adapter.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) clickedItem
                .getMenuInfo();
        final Object pressedItem = getListView().getAdapter().getItem(menuInfo.position);

        // Ids 1, 2, 3, 4 and 100 go to the overridable hooks, whose defaults here do nothing. Any
        // other id returns false, so the system keeps handling the selection.
        switch (clickedItem.getItemId()) {
            case 1: // go to
                performGotoAction(pressedItem);
                bRet = true;
                break;

            case 100: // logitech

                handleLogitechSwitchChannel(pressedItem);
                bRet = true;
                break;

            case 2: // share
                openShareWithFriendsPopup(pressedItem);
                bRet = true;
                break;

            case 3: // delete
                removeChannel(pressedItem);
                bRet = true;
                break;

            case 4: // reminder
                handleReminderRequest(pressedItem);
                bRet = true;
                break;

        }
        return bRet;
    }

    /**
     * Handle Reminder.
     */
    public void handleReminderRequest(final Object pressedItem) {
    }

    /**
     * Show reminder popup.
     * 
     * @param title
     *            the title
     * @param info
     *            the info
     * @param rating
     *            the rating
     * @param programTime
     *            the program time
     * @param channelnumber
     *            the channelnumber
     * @param channelCallsign
     *            the channel callsign
     * @param channelIcon
     *            the channel icon
     * @param channelId
     *            the channel id
     * @param quals
     *            the quals
     */
    protected void showReminderPopup(final String title, final String info, final String rating,
            final Date programTime, final String channelnumber, final String channelCallsign,
            final String channelIcon, final String channelId, final String quals) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.dialog_reminder_header);
        alertDialog.setIcon(android.R.drawable.ic_popup_reminder);

        alertDialog.setItems(getResources().getStringArray(R.array.notification_options),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int itemClicked) {
                        // The position in notification_options sets how early the alarm fires: 0,
                        // 5, 15, 30, 60 or 180 minutes before the start. For example, a 20:00
                        // start with position 2 gives 19:45. Any other position fires at the
                        // start.
                        long alarmTime = programTime.getTime();
                        switch (itemClicked) {
                            case 0:
                                alarmTime = programTime.getTime();
                                break;
                            case 1:
                                alarmTime = programTime.getTime() - 5 * DateUtils.MINUTE_IN_MILLIS;
                                break;
                            case 2:
                                alarmTime = programTime.getTime() - 15 * DateUtils.MINUTE_IN_MILLIS;
                                break;
                            case 3:
                                alarmTime = programTime.getTime() - 30 * DateUtils.MINUTE_IN_MILLIS;
                                break;
                            case 4:
                                alarmTime = programTime.getTime() - 60 * DateUtils.MINUTE_IN_MILLIS;
                                break;
                            case 5:
                                alarmTime = programTime.getTime() - 180 * DateUtils.MINUTE_IN_MILLIS;
                                break;
                            default:
                                break;
                        }
                        addReminder(alarmTime, title, programTime, info, rating, channelnumber, channelCallsign,
                                channelIcon, channelId, quals);
                        dialog.dismiss();
                    }
                });
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Adds a reminder.
     */

    private void addReminder(final long alarmTime, final String title, final Date programTime, final String info,
            final String rating, final String channelnumber, final String channelCallsign, final String channelIcon,
            final String channelId, final String quals) {
        // Passes this activity as the context, together with every program field, to
        // Notifications.
        Notifications.addReminder(this, alarmTime, title, programTime, info, rating, channelnumber, channelCallsign,
                channelIcon, channelId, quals);
    }

    /**
     * Remove channel.
     * 
     * @param obj
     *            the obj
     */
    public void removeChannel(final Object obj) {

    }

    /**
     * Perform goto action.
     * 
     * @param obj
     *            the obj
     */
    public void performGotoAction(final Object obj) {
    }

    /**
     * Open share with friends popup.
     * 
     * @param obj
     *            the obj
     */
    public void openShareWithFriendsPopup(final Object obj) {
    }

    /**
     * Handle logitech switch channel.
     * 
     * @param obj
     *            the selected channel
     */
    public void handleLogitechSwitchChannel(final Object obj) {
    }

    /**
     * Fetch fresh data.
     * 
     * @param delaysMs
     *            the delays ms
     */
    protected abstract void fetchFreshData(int delaysMs);

    /**
     * Parses the one set.
     */
    public abstract void parseOneSet();

    /**
     * Checks for parser reached end.
     * 
     * @return true, if successful
     */
    public abstract boolean hasParserReachedEnd();

    /**
     * Show filter pop up. Does nothing by default.
     */
    protected void showFilterPopup() {
    }

    /**
     * Creates the logitech harmony intent.
     * 
     * @param channelNumber
     *            the channel number
     * @param channelCallsign
     *            the channel callsign
     * @return the intent
     */
    public static Intent createLogitechHarmonyIntent(final String channelNumber, final String channelCallsign) {
        Logger.i(String.format("Calling Logitech Harmony [%s : %s]", channelNumber, channelCallsign));
        // The intent carries the action shown plus channelNumber and callLetters extras. It is
        // only built here; callers decide how to start it.
        final Intent i = new Intent("com.logitech.harmonyremote.CHANGECHANNEL");
        i.putExtra("channelNumber", channelNumber);
        i.putExtra("callLetters", channelCallsign);
        return i;
    }

}

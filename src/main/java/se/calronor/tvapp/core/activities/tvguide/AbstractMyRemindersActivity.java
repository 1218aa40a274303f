/*
 * Shows the user's upcoming reminders as a list and lets them open a reminder's channel schedule,
 * remove it, share it or use the watch-now entry. onCreate clears old reminders, fills the adapter
 * once from the stored future reminders and sets up a context menu. onContextItemSelected
 * dispatches that menu by item id, and tapping a row runs the same goto action as menu id 1. The
 * analytics session and the ad controller follow onStart and onStop; the ad controller is built at
 * the end of onCreate, which runs before those calls. notificationId, taken from saved state or
 * from the launch extras, decides whether Back reopens the guide frame.
 */
package se.calronor.tvapp.core.activities.tvguide;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.Date;

import se.calronor.tvapp.core.activities.AdsController;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.domain.ReminderItem;
import se.calronor.tvapp.core.listadapters.MyRemindersListAdapter;
import se.calronor.tvapp.core.notifications.Notifications;

import usa.jersey.tvlistings.R;

public abstract class AbstractMyRemindersActivity extends ListActivity {

	/**
	 * Set in onCreate. When it is non-null and non-empty, Back opens the guide frame before
	 * finishing. It is built from an int extra, so any launch with extras gives a digit string
	 * such as "0", never "".
	 */
	private String notificationId;
	private AdsController adsController;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, ApplicationSettings.getMarketStrategy().getFlurryKey());
		adsController.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		adsController.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i("CREATE :: MyRemindersActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_reminders);

		// Saved state wins, and the extras are read only when it gave nothing. getInt returns 0
		// for a missing key, so extras without this key still yield "0".
		notificationId = (savedInstanceState != null) ? savedInstanceState.getString("notifications.id") : null;

		if (notificationId == null) {
			Bundle extras = getIntent().getExtras();
			notificationId = (extras != null) ? "" + extras.getInt("notifications.id") : null;
		}
		Logger.i("Loaded notification id = " + notificationId);

		// Old reminders are cleared first, so the list built below only sees what remains.
		Notifications.clearOldReminders(this);

		MyRemindersListAdapter listAdapter = new MyRemindersListAdapter(this);
		// The list is filled only here. onResume clears old reminders again but does not rebuild
		// the adapter, so rows stay until the activity is recreated or the user removes them.
		for (ReminderItem item : Notifications.getAllFutureReminders(this)) {
			listAdapter.add(item);
		}
		setListAdapter(listAdapter);
		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				// Ids 1, 5, 2 and 100 must match the cases in onContextItemSelected. The watch-now
				// entry is added only when the settings allow it.
				menu.add(0, 1, 0, R.string.dialog_goto);
				menu.add(0, 5, 0, R.string.dialog_remove_reminder);
				menu.add(0, 2, 0, R.string.dialog_share_with_friend);
				if (ApplicationSettings.showConnectWithLogitechHarmony(AbstractMyRemindersActivity.this)) {
					menu.add(0, 100, 0, R.string.logitech_watch_now);
				}
			}
		});

		adsController = new AdsController(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i("PAUSE :: MyReminders");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Notifications.clearOldReminders(this);
		adsController.onResume();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter is filled only with ReminderItem objects, so this cast holds for any row.
		ReminderItem item = (ReminderItem) l.getItemAtPosition(position);
		performGotoAction(item);
	}

	private void performGotoAction(ReminderItem item) {
		// Opens the channel schedule activity chosen by the market strategy. The stored start time
		// goes through getAsServerTime, and the parent is marked as the whats-on screen.
		Intent intent = new Intent(AbstractMyRemindersActivity.this, ApplicationSettings.getMarketStrategy().getChannelScheduleActivity());
		intent.putExtra("tvguide.param.ch.id", item.channelId);
		intent.putExtra("tvguide.param.ch.icon", item.channelIcon);
		intent.putExtra("tvguide.param.ch.name", item.channelCallsign);
		intent.putExtra("tvguide.param.ch.number", item.channelNo);
		intent.putExtra("tvguide.param.prog.time", TimeUtil.getAsServerTime(item.startTime));
		intent.putExtra("tvguide.param.parent", "tvguide.attrib.whatson");
		startActivity(intent);
	}

	@Override
	public boolean onContextItemSelected(MenuItem clickedItem) {
		boolean handled = true;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) clickedItem.getMenuInfo();
		// menuInfo.position is the row the menu was opened on. Any id not listed returns false,
		// leaving the selection unhandled here.
		Object pressedItem = getListView().getAdapter().getItem(menuInfo.position);
		switch (clickedItem.getItemId()) {
			case 1:
				performGotoAction((ReminderItem) pressedItem);
				break;

			case 5:
				removeReminder((ReminderItem) pressedItem);
				break;

			case 2:
				openShareWithFriendsPopup((ReminderItem) pressedItem);
				break;

			case 100:
				handleLogitechSwitchChannel(pressedItem);
				break;

			default:
				handled = false;
				break;
		}
		return handled;
	}

	private void removeReminder(ReminderItem item) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<ReminderItem> adapter = (ArrayAdapter<ReminderItem>) getListView().getAdapter();
		// The row leaves the visible list first, then the stored reminder is removed by its id.
		adapter.remove(item);
		Notifications.removeReminder(this, item.id);
	}

	/**
	 * Switch to a channel configured in Logitech Harmony
	 */
	public void handleLogitechSwitchChannel(Object selectedItem) {
		ReminderItem item = (ReminderItem) selectedItem;
		// The intent comes from the static helper in AbstractListingsActivity, fed with the
		// reminder's channel number and callsign.
		startActivity(AbstractListingsActivity.createLogitechHarmonyIntent(item.channelNo, item.channelCallsign));
	}

	private void openShareWithFriendsPopup(ReminderItem item) {
		Resources resources = getResources();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// startTime is a string of epoch milliseconds read with Long.parseLong, so a non-numeric
		// value throws NumberFormatException. The template gets the title, the callsign and the
		// local time in the 12- or 24-hour form from the settings.
		String template = String.format(resources.getString(R.string.dialog_send_template),
				item.title, item.channelCallsign, TimeUtil.getTimeAsLocal(new Date(Long.parseLong(item.startTime)), false, ApplicationSettings.use24hourClock(this)));
		sendIntent.putExtra(Intent.EXTRA_TEXT, template);
		// createChooser lets the user pick which app receives the plain-text message.
		startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.dialog_send_header)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a notification id opens the guide frame and finishes this screen.
		// super.onKeyDown still runs afterwards for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && notificationId != null && !notificationId.equals("")) {
			Intent startIntent = new Intent(this, ApplicationSettings.getMarketStrategy().getTVGuideFrameActivity());
			startActivity(startIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Hosts the three guide tabs (whats-on, movies, sports) in a TabHost, switched by a RadioGroup
 * that serves as the visible tab bar. The selected index is kept in the default SharedPreferences
 * under prefs_selected_tab. It is read in onCreate and onResume and written on each radio change
 * and on pause. Each resume refreshes the DST settings, re-syncs the server time offset when due
 * and loads the channel and genre filters if they are not yet loaded. Analytics sessions follow
 * onStart and onStop.
 */
package se.calronor.tvapp.core.activities.tvguide;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.data.filters.GenreFilter;

import usa.jersey.tvlistings.R;

public abstract class AbstractTVGuideFrameActivity extends TabActivity {

	/**
	 * Index from 0 to 2, in the same order as the tabs added in onCreate and the radio cases.
	 */
	private int selectedTab = 0;
	private int colorWhatsOn;
	private int colorMovies;
	private int colorSports;
	/**
	 * Zero means this instance has not synced yet, so the first resume of each new instance always
	 * syncs.
	 */
	private long serverTimeSyncTimestamp = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvguideframe);
		Logger.i("START :: TVGuideFrameActivity");

		colorWhatsOn = getResources().getColor(R.color.col_whats_on);
		colorMovies = getResources().getColor(R.color.col_movies);
		colorSports = getResources().getColor(R.color.col_sports);
		
		// Read before setupTabUI, which checks the matching radio button.
		selectedTab = PreferenceManager.getDefaultSharedPreferences(this).getInt("prefs_selected_tab", 0);
		
		final TabHost tabHost = getTabHost();
		// The order of these calls defines the indexes 0 whats-on, 1 movies and 2 sports, which
		// the radio cases rely on.
		tabHost.addTab(tabHost.newTabSpec("tab_whatson").setIndicator("Whats On")
				.setContent(new Intent(this, ApplicationSettings.getMarketStrategy().getWhatsOnActivity())));
		tabHost.addTab(tabHost.newTabSpec("tab_movies").setIndicator("Movies")
				.setContent(new Intent(this, ApplicationSettings.getMarketStrategy().getMoviesActivity())));
		tabHost.addTab(tabHost.newTabSpec("tab_sports").setIndicator("Sports")
				.setContent(new Intent(this, ApplicationSettings.getMarketStrategy().getSportsActivity())));

		setupTabUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, ApplicationSettings.getMarketStrategy().getFlurryKey());
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i("PAUSE :: TVGuideFrameActivity");
		saveActiveTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("RESUME :: TVGuideFrameActivity");

		// A failure in the DST setup is logged and ignored, so the rest of resume still runs.
		try {
			Logger.d("Updating time zone settings");
			TimeUtil.initDST();
		} catch (Exception e) {
			Logger.w("Failed updating time zone settings");
		}
		updateServerTimeOffset();
		ApplicationSettings.use24hourClock(this);

		// Each filter loads its saved state only while it is not yet loaded, so later resumes skip
		// the load.
		if (!ChannelFilter.getInstance().isFilterLoaded()) {
			ChannelFilter.getInstance().loadState(this);
		}
		if (!GenreFilter.getInstance().isFilterLoaded()) {
			GenreFilter.getInstance().loadState(this);
		}

		// Only an index above 0 is applied. For 0 the TabHost's current tab is left as it is, and
		// the radio buttons are not rechecked here.
		selectedTab = PreferenceManager.getDefaultSharedPreferences(this).getInt("prefs_selected_tab", 0);
		if (selectedTab > 0) {
			getTabHost().setCurrentTab(selectedTab);
		}
	}

	private void setupTabUI() {

		RadioGroup rg = (RadioGroup) findViewById(R.id.states);
		// The listener is set before setChecked is called below, so the first check also runs it:
		// it colors the bar, selects the tab and saves the index.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				colorBottomLineAccordingToSelection(checkedId);
				// An id outside these cases only triggers the recoloring, leaving every button
				// white; the tab and the saved index stay as they were.
				switch (checkedId) {
					case R.id.first:
						selectedTab = 0;
						getTabHost().setCurrentTab(selectedTab);
						saveActiveTab();
						break;
					case R.id.second:
						selectedTab = 1;
						getTabHost().setCurrentTab(selectedTab);
						saveActiveTab();
						break;
					case R.id.third:
						selectedTab = 2;
						getTabHost().setCurrentTab(selectedTab);
						saveActiveTab();
						break;
				}
			}
		});

		RadioButton rbFirst = (RadioButton) findViewById(R.id.first);
		RadioButton rbSecond = (RadioButton) findViewById(R.id.second);
		RadioButton rbThird = (RadioButton) findViewById(R.id.third);
		rbFirst.setButtonDrawable(R.drawable.tab_whatson);
		rbSecond.setButtonDrawable(R.drawable.tab_movies);
		rbThird.setButtonDrawable(R.drawable.tab_sports);

		// An index outside 0 to 2 checks no button, so no tab color is applied.
		if (selectedTab == 0) {
			rbFirst.setChecked(true);
		} else if (selectedTab == 1) {
			rbSecond.setChecked(true);
		} else if (selectedTab == 2) {
			rbThird.setChecked(true);
		}
	}

	private void colorBottomLineAccordingToSelection(int checkedId) {
		LinearLayout bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
		RadioButton rbFirst = (RadioButton) findViewById(R.id.first);
		RadioButton rbSecond = (RadioButton) findViewById(R.id.second);
		RadioButton rbThird = (RadioButton) findViewById(R.id.third);
		// All three buttons are reset to white first, so only the newly selected one keeps a
		// color.
		rbFirst.setBackgroundColor(Color.WHITE);
		rbSecond.setBackgroundColor(Color.WHITE);
		rbThird.setBackgroundColor(Color.WHITE);
		
		switch (checkedId) {
			case R.id.first:
				bottomLine.setBackgroundColor(colorWhatsOn);
				rbFirst.setBackgroundColor(colorWhatsOn);
				break;
			case R.id.second:
				bottomLine.setBackgroundColor(colorMovies);
				rbSecond.setBackgroundColor(colorMovies);
				break;
			case R.id.third:
				bottomLine.setBackgroundColor(colorSports);
				rbThird.setBackgroundColor(colorSports);
				break;
		}
	}

	private void saveActiveTab() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("prefs_selected_tab", selectedTab);
		// commit writes synchronously before returning.
		edit.commit();
	}

	// re-syncs the server time offset at most once per hour
	private void updateServerTimeOffset() {
		// Example: after a sync at minute 0, a resume at minute 59 skips, and one at minute 60
		// re-syncs, because the check uses >=.
		if ((serverTimeSyncTimestamp == 0) || (System.currentTimeMillis() - serverTimeSyncTimestamp) >= DateUtils.HOUR_IN_MILLIS) {
			TimeUtil.updateServerTimeOffset();
			// The hour counts from the last sync, however often the guide resumes in between.
			serverTimeSyncTimestamp = System.currentTimeMillis();
		}
	}
}

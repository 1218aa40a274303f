/*
 * Builds the settings screen in code. One entry opens provider selection, one opens channel
 * selection, and a checkbox toggles the 24-hour clock. The provider and channel-count summaries
 * are refreshed in onResume, so they reflect changes made in those sub-screens. Changing the clock
 * setting updates ApplicationSettings, marks the guide screens for forced refresh and clears
 * TimeUtil.timesCache. Start and stop open and end a Flurry analytics session.
 */
package se.calronor.tvapp.core.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.flurry.android.FlurryAgent;

import se.calronor.tvapp.core.activities.tvguide.AbstractChannelScheduleActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractMoviesActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractSportsActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractWhatsOnActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.filters.ChannelFilter;

import usa.jersey.tvlistings.R;

public abstract class AbstractSettingsActivity extends PreferenceActivity {
	
	/**
	 * Kept as fields so that onResume can update their summaries.
	 */
	private PreferenceScreen providerPref;
	private PreferenceScreen channelsPref;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.settings);
		setPreferenceScreen(createPreferenceHierarchy());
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
	public void onResume() {
		super.onResume();
		providerPref.setSummary(ApplicationSettings.getProviderLongName(this));
		
		String chanFiltered = getResources().getString(R.string.prefs_channels_filtered);
		// The format receives two numbers, the provider's channel count and the size of the filter
		// collection; for example 40 and 5.
		channelsPref.setSummary(String.format(chanFiltered
				, ApplicationSettings.getNumberOfChannelsForProvider(this)
				, ChannelFilter.getInstance().filtered.size()));
	}
	
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// Provider screen
		providerPref = getPreferenceManager().createPreferenceScreen(this);
		// The target class comes from the market strategy, so the concrete activity is chosen
		// there rather than here.
		providerPref.setIntent(new Intent(this, ApplicationSettings.getMarketStrategy().getSelectProviderActivity()));
		providerPref.setTitle(R.string.prefs_select_provider);
		providerPref.setSummary(ApplicationSettings.getProviderLongName(this));
		root.addPreference(providerPref);

		// Channels screen
		channelsPref = getPreferenceManager().createPreferenceScreen(this);
		channelsPref.setIntent(new Intent(this, ApplicationSettings.getMarketStrategy().getSelectChannelsActivity()));
		channelsPref.setTitle(R.string.prefs_select_channels);
		root.addPreference(channelsPref);

		// Use 24 hour clock
		CheckBoxPreference togglePref = new CheckBoxPreference(this);
		// Because the checkbox has this key, the preference framework stores its checked state
		// under prefs_24h_format.
		togglePref.setKey("prefs_24h_format");
		togglePref.setTitle(R.string.prefs_24h_format);
		if (ApplicationSettings.use24hourClock(this)) {
			togglePref.setSummary(R.string.prefs_24h_true);
		} else {
			togglePref.setSummary(R.string.prefs_24h_false);
		}
		togglePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The in-memory flag is set directly because the framework stores the new value
				// only after this listener returns true.
				ApplicationSettings.use24hFormat = ((Boolean)newValue);
				AbstractWhatsOnActivity.forceRefresh = true;
				AbstractMoviesActivity.forceRefresh = true;
				AbstractSportsActivity.forceRefresh = true;
				// Unlike channel changes, a clock change also refreshes the channel schedule
				// screen.
				AbstractChannelScheduleActivity.forceRefresh = true;
				if (((Boolean)newValue)) {
					preference.setSummary(R.string.prefs_24h_true);
				} else {
					preference.setSummary(R.string.prefs_24h_false);
				}
				TimeUtil.timesCache.clear();
				// Returning true accepts the change, so the checkbox and its stored value are
				// updated.
				return true;
			}
		});
		root.addPreference(togglePref);
	    
		return root;
	}

}

/*
 * Sends the user to the right first screen: when both a zip code and a provider are saved it opens
 * the TV guide, otherwise provider selection, and then closes itself. Start and stop open and end
 * a Flurry analytics session.
 */
package se.calronor.tvapp.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;

public abstract class AbstractLaunchActivity extends Activity {
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, ApplicationSettings.getMarketStrategy().getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

/**
    Called when the activity is first created. 
*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.i("Starting LaunchActivity");
		
		if ((!ApplicationSettings.getZipCode(this).equals("")) && (!ApplicationSettings.getProvider(this).equals(""))) {
			startActivity(new Intent(this, ApplicationSettings.getMarketStrategy().getTVGuideFrameActivity()));
		} else {
			startActivity(new Intent(this, ApplicationSettings.getMarketStrategy().getSelectProviderActivity()));
		}
		// finish() takes this activity off the back stack, so Back from the chosen screen does not
		// return here.
		finish();
	}

}

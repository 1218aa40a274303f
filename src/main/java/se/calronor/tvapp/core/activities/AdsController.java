/*
 * Drives one AdMarvel banner, found by id in the given activity's layout, and targets its ads by
 * the saved zip code. The owning activity forwards onStart, onStop and onResume to it. Start and
 * stop initialize and uninitialize the SDK with the Millennial id, and resume asks for a new ad.
 * The listener records whether the last request succeeded and when, and refreshAd uses both to
 * throttle requests. When the layout has no banner, every method does nothing.
 */
package se.calronor.tvapp.core.activities;

import android.app.Activity;
import android.text.format.DateUtils;

import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;

import java.util.HashMap;
import java.util.Map;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;

import usa.jersey.tvlistings.R;

public class AdsController {
	
	private static String ADMARVEL_PUBLISHERID = "YOUR_ADMARVEL_PUBLISHER_ID";
	private static String ADMARVEL_SLOTID = "YOUR_ADMARVEL_SLOT_ID";
	private static String MILLENNIAL_APID = "YOUR_MILLENNIAL_APID";
	
	private boolean bannerLoaded = false;
	/**
	 * Time of the last ad response, success or failure, in epoch milliseconds; it stays 0 until a
	 * response arrives.
	 */
	private long refreshCooldownTs = 0L;
	private static final long REFRESH_COOLDOWN = 90 * DateUtils.SECOND_IN_MILLIS;

	private AdMarvelView banner;
	private Activity context;
	private String zipCode;
	
	public AdsController(Activity context) {
		this.context = context;

		banner = (AdMarvelView) context.findViewById(R.id.ad);
		if (banner != null) {
			// The zip code is read only here, so a zip changed later takes effect only once a new
			// controller is built.
			zipCode = ApplicationSettings.getZipCode(context);
			
			banner.setListener(new AdMarvelView.AdMarvelViewListener() {
				public void onClickAd(AdMarvelView adView, String destinationUrl) {
				}
				public void onRequestAd(AdMarvelView adView) {
				}
				public void onReceiveAd(AdMarvelView adView) {
					bannerLoaded = true;
					refreshCooldownTs = System.currentTimeMillis();
				}
				public void onFailedToReceiveAd(AdMarvelView adView, int errorCode, Utils.ErrorReason errorReason) {
					// A failure also stamps the time but clears bannerLoaded, so the next
					// refreshAd requests again without waiting out the cooldown.
					bannerLoaded = false;
					refreshCooldownTs = System.currentTimeMillis();
				}
				public void onExpand() {
				}
				public void onClose() {
				}
			});
		}
	}
	
	public void onStart() {
		if (banner != null) {
			Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
			publisherIds.put(SDKAdNetwork.MILLENNIAL, MILLENNIAL_APID);
			AdMarvelView.initialize(context, publisherIds, new AdMarvelInitializeListener() {
				public void onInitialized(SDKAdNetwork network) {
				}
			});
		}
	}

	public void onStop() {
		if (banner != null) {
			Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
			// The same network map is rebuilt so that uninitialize receives the ids that
			// initialize received.
			publisherIds.put(SDKAdNetwork.MILLENNIAL, MILLENNIAL_APID);
			AdMarvelView.uninitialize(context, publisherIds);
		}
	}
	
	public void onResume() {
		refreshAd();
	}
	
	public void refreshAd() {
		if (banner != null) {
			// Skips only when the last ad arrived and is at most REFRESH_COOLDOWN (90 s) old.
			// Because refreshCooldownTs starts at 0 and bannerLoaded starts false, the first call
			// always requests.
			if ((System.currentTimeMillis() - refreshCooldownTs <= REFRESH_COOLDOWN) && bannerLoaded) {
				Logger.v("AdMarvel :: Skipped banner refresh");
				return;
			}
			Map<String, String> targetParams = new HashMap<String, String>();
			targetParams.put("POSTAL_CODE", zipCode);
			banner.requestNewAd(targetParams, ADMARVEL_PUBLISHERID, ADMARVEL_SLOTID);
			Logger.v("AdMarvel :: Refreshing banner [zipCode:"+zipCode+"]");
		}
	}
	
}

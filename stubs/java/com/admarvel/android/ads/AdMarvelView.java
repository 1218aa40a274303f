/*
 * initialize reports each publisher-map key to the listener at once. With a listener set,
 * requestNewAd calls onRequestAd, then onFailedToReceiveAd with code 204.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for the AdMarvel banner view: a plain empty view that answers every ad request with
 * "no ad". Requests go to the Android log under the tag "AdMarvel".
 */
public class AdMarvelView extends FrameLayout {

	public interface AdMarvelViewListener {
		void onClickAd(AdMarvelView adView, String destinationUrl);
		void onRequestAd(AdMarvelView adView);
		void onReceiveAd(AdMarvelView adView);
		void onFailedToReceiveAd(AdMarvelView adView, int errorCode, Utils.ErrorReason errorReason);
		void onExpand();
		void onClose();
	}

	private AdMarvelViewListener listener;

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds, AdMarvelInitializeListener initializeListener) {
		for (SDKAdNetwork network : publisherIds.keySet()) {
			initializeListener.onInitialized(network);
		}
	}

	public static void uninitialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
		Log.i("AdMarvel", "ad request " + targetParams);
		if (listener != null) {
			listener.onRequestAd(this);
			listener.onFailedToReceiveAd(this, 204, Utils.ErrorReason.NO_AD_FOUND);
		}
	}
}

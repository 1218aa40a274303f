package com.admarvel.android.ads;

/**
 * Stand-in for the AdMarvel SDK's initialisation callback.
 */
public interface AdMarvelInitializeListener {
	void onInitialized(SDKAdNetwork network);
}

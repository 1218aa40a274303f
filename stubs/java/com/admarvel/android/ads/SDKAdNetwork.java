package com.admarvel.android.ads;

/**
 * Stand-in for the AdMarvel SDK's list of mediated ad networks.
 */
public enum SDKAdNetwork {
	MILLENNIAL
}

package com.admarvel.android.ads;

/**
 * Stand-in for the AdMarvel SDK's Utils, holding the reasons a request brings no ad.
 */
public class Utils {
	public enum ErrorReason {
		NO_AD_FOUND
	}
}

/*
 * One method for each outcome of a GeoCoder lookup: found, failed, invalid, or no location
 * service.
 */
package se.calronor.tvapp.core.geocoding;

public interface GeoCoderCallback {
	void gotLocation(String zip, String zipAndLocality);
	void connectionDown();
	void invalidLocation();
	void locationServiceDown();
}

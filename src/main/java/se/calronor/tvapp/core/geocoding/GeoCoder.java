/*
 * Finds the device's postal code. It picks the best enabled location provider and waits up to 20
 * seconds for a first fix. It then sends that fix's coordinates to a geocoding web service and
 * parses the XML answer. Each result goes to the GeoCoderCallback as a postal code with locality,
 * an invalid location (a country code other than US), a failed lookup, or a location service that
 * is down. getZipForMyLocation starts the flow, and onLocationChanged and the timer's
 * locationTimeout race to end the wait; doubleCallbackGuard, set by whichever comes first, makes
 * later updates be ignored.
 */
package se.calronor.tvapp.core.geocoding;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.io.StringReader;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.data.tasks.WebServiceCallTask;
import se.calronor.tvapp.core.data.tasks.WebServiceTaskCallback;

public class GeoCoder implements LocationListener {

    /**
     * Runs locationTimeout once after 20 seconds; the first accepted update cancels it.
     */
    private Timer killTimer;
    /**
     * Kept so both the update handler and the time-out can unregister this listener.
     */
    private LocationManager locationManager;
    /**
     * Set by the first accepted update, or by the time-out, so that updates already queued before
     * removeUpdates takes effect are ignored.
     */
    private boolean doubleCallbackGuard = false;

    /**
     * Replaced on every call to getZipForMyLocation, so outcomes go to the latest caller.
     */
    private GeoCoderCallback callback;

    public void getZipForMyLocation(Context context, GeoCoderCallback callback) {

        this.callback = callback;
        Logger.d("GeoCoder attempting to locate user.");
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // With enabledOnly set to true only a currently enabled provider is returned, and an
            // empty Criteria asks for nothing in particular, so null here means no provider is
            // enabled.
            String provider = locationManager.getBestProvider(new Criteria(), true);

            if (provider == null) {
                Logger.e("No location provider enabled");
                callback.locationServiceDown();
                return;
            }
            // Asks for updates at most every 500 ms with no minimum distance, so the first fix is
            // taken as soon as it arrives.
            locationManager.requestLocationUpdates(provider, 500, 0, this);
            Logger.d("Started LocationManager and waiting for updates...");

            // Daemon timer, so its thread does not hold the JVM open while a time-out is pending.
            killTimer = new Timer(true);
            // The Handler binds to the calling thread's Looper, so this method must run on a
            // thread that has one; locationTimeout uses it to deliver locationServiceDown on that
            // thread instead of the timer thread.
            final Handler handler = new Handler();
            // After 20000 ms (20 s) without an accepted update, locationTimeout ends the wait.
            killTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    locationTimeout(handler);
                }
            }, 20000L);

        } catch (Exception e) {
            // Failures while setting up are only logged; no callback method is called for them.
            e.printStackTrace();
            Logger.e("Error when fetching location: " + e.getMessage());
        }

    }

    /**
     * The q parameter gets latitude first, then longitude, although this method takes longitude
     * first: for latitude 40.7 and longitude -74.0 the query reads q=40.7,-74.0.
     */
    private void getZipForLocation(final double longitude, final double latitude) {
        String lookupUrl = String.format("http://maps.google.com/maps/geo?q=%s,%s&output=xml&oe=utf8&sensor=true&key=YOUR_API_KEY", latitude, longitude);

        // A fresh parser per lookup, so its flags and fields start empty.
        final GeoResponseParser parser = new GeoResponseParser();
        WebServiceCallTask task = new WebServiceCallTask(new WebServiceTaskCallback() {
            public void onSuccess(String webServiceResponseBody) {
                try {
                    // Throws the unchecked InvalidLocationException for a non-US country code,
                    // which is reported as invalidLocation. Any other parse error is reported as
                    // connectionDown.
                    parser.parse(webServiceResponseBody);

                    String zip = parser.getPostalCode();
                    // Example: postal code 07030 and locality Springfield give "07030,
                    // Springfield"; with an empty locality both arguments are just the postal
                    // code, and an answer without a postal code element yields an empty zip.
                    String zipAndLocality = zip;
                    if (!"".equals(parser.getLocality())) {
                        zipAndLocality = zip + ", " + parser.getLocality();
                    }
                    Logger.d("Found zip = " + zip);
                    Logger.d("Found locality = " + zipAndLocality);

                    callback.gotLocation(zip, zipAndLocality);

                } catch (InvalidLocationException e) {
                    Logger.d("Invalid location");
                    callback.invalidLocation();
                } catch (Exception e) {
                    // An answer that can't be read is a failed lookup, so it is reported too
                    e.printStackTrace();
                    callback.connectionDown();
                }
            }

            public void onConnectionDown() {
                callback.connectionDown();
            }

            // Maintenance downtime is reported to the caller the same way as a lost connection.
            public void onMaintenanceDowntime(String downtimeMessage) {
                callback.connectionDown();
            }
        }, false, 0);
        task.execute(lookupUrl);
    }

    public void onLocationChanged(Location location) {

        // The guard is never cleared, so once an update has been accepted or the time-out has run,
        // this instance ignores every later update, including those from a later
        // getZipForMyLocation call.
        if (doubleCallbackGuard) {
            Logger.d("Ignoring location update...");
            return;
        }

        try {
            // Stops the pending time-out; a failure here is ignored so the fix is still used.
            killTimer.cancel();
        } catch (Exception ex) {
        }

        try {
            Logger.d("...got location update!");
            // Set before unregistering, so any update delivered in the meantime is dropped at the
            // check above.
            doubleCallbackGuard = true;
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            Logger.d(String.format("Lat = %s, Long = %s", latitude, longitude));

            if (locationManager != null)
                locationManager.removeUpdates(this);
            getZipForLocation(longitude, latitude);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Error while parsing location: " + e.getMessage());
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        //Ignore
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    /**
     * Called when no location update has arrived in time: stops listening for
     * updates and reports the location service as down on the handler's thread.
     */
    void locationTimeout(Handler handler) {
        Logger.d("Location fetch timed out");
        try {
            locationManager.removeUpdates(this);
            killTimer.cancel();
            // Updates already queued are ignored, so no location follows the failure.
            doubleCallbackGuard = true;

            // Posting moves the callback off the timer thread onto the thread that created the
            // handler in getZipForMyLocation.
            handler.post(new Runnable() {
                public void run() {
                    callback.locationServiceDown();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Pulls the postal code, locality and country code out of the geocoder's XML by tracking which
     * of three elements the parser is currently inside.
     */
    private static class GeoResponseParser {

        /**
         * At most one flag is true at a time; every start tag and end tag resets them, so only
         * text directly inside PostalCodeNumber, LocalityName or CountryNameCode is read.
         */
        private boolean inCountry = false, inPostalCode = false, inLocality = false;
        private String postalCode = "";
        private String locality = "";

        public void parse(String webServiceResponseBody) throws XmlPullParserException, IOException {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(webServiceResponseBody));
            int eventType = xpp.getEventType();
            // Stops at the first non-empty postal code, so a locality or country code that comes
            // after it in the document is never read and stays empty or unchecked.
            while (eventType != XmlPullParser.END_DOCUMENT && postalCode.equals("")) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        handleTag(xpp);
                        break;
                    case XmlPullParser.TEXT:
                        handleText(xpp);
                        break;
                    case XmlPullParser.END_TAG:
                        // The text between elements belongs to no field.
                        inCountry = inPostalCode = inLocality = false;
                        break;
                }
                eventType = xpp.next();
            }
        }

        private void handleText(XmlPullParser xpp) {
            if (inPostalCode) {
                // Spaces are stripped, so "070 30" becomes "07030".
                postalCode = xpp.getText().replaceAll(" ", "");
            } else if (inLocality) {
                locality = xpp.getText();
            } else if (inCountry && !xpp.getText().equals("US")) {
                throw new InvalidLocationException();
            }
        }

        private void handleTag(XmlPullParser xpp) {
            inCountry = inPostalCode = inLocality = false;
            String tagName = xpp.getName();
            // getName gives the local name because the factory is namespace aware, so prefixed
            // tags still match.
            if (tagName.equals("PostalCodeNumber")) {
                inPostalCode = true;
            } else if (tagName.equals("LocalityName")) {
                inLocality = true;
            } else if (tagName.equals("CountryNameCode")) {
                inCountry = true;
            }
        }

        public String getLocality() {
            return locality;
        }

        public String getPostalCode() {
            return postalCode;
        }
    }

}

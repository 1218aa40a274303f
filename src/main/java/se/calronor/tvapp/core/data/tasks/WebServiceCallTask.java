/*
 * Fetches a URL in the background, optionally after a delay, and reports the outcome on the UI
 * thread to a WebServiceTaskCallback. doInBackground records the response text, the error flags
 * and the maintenance finish time in fields. onPostExecute reads those fields to choose at most
 * one callback.
 */
package se.calronor.tvapp.core.data.tasks;

import android.os.AsyncTask;

import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.data.http.ConnectionDownException;
import se.calronor.tvapp.core.data.http.DownForMaintenanceException;
import se.calronor.tvapp.core.data.http.HttpRequestHelper;

public class WebServiceCallTask extends AsyncTask<String, Void, String> {

    private WebServiceTaskCallback webServiceTaskCallback;

    private String result;
    private boolean connectionError = false;
    private boolean maintenanceError = false;
    private boolean doPostRequest = false;
    private boolean cancelled = false;
    private String maintenanceDowntime = "";

    private int delayMs;

    public WebServiceCallTask(WebServiceTaskCallback webServiceTaskCallback, boolean postRequest, int delayMs) {
        this.webServiceTaskCallback = webServiceTaskCallback;
        this.doPostRequest = postRequest;
        this.delayMs = delayMs;
    }

    @Override
    protected String doInBackground(String... urls) {

        // A delay of zero or less skips the sleep; an interrupt during the sleep ends the task
        // with no request and no callback.
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Logger.w("Woken from sleep");
                cancelled = true;
                return null;
            }
        }

        // Only the first URL is used.
        String url = urls[0];
        Logger.d("Running WebServiceCallTask for url " + url);

        try {
            if (doPostRequest) {
                result = HttpRequestHelper.doHttpRequest(url);
            } else {
                result = HttpRequestHelper.doHttpGetRequest(url);
            }
        } catch (ConnectionDownException e) {
            connectionError = true;
            Logger.e("Connection to server failed!");
        } catch (DownForMaintenanceException e) {
            maintenanceError = true;
            maintenanceDowntime = e.getEstimatedFinishTime();
            Logger.e("Server in maintenance mode");
        }

        Logger.d("Ending WebServiceCallTask");
        return result;
    }

    @Override
    protected void onPostExecute(String xml) {
        if (!cancelled) {
            // Connection errors are checked first, but one run sets at most one flag, since each
            // request throws at most one exception. On success xml may be empty when the response
            // had no body.
            if (connectionError) {
                webServiceTaskCallback.onConnectionDown();
            } else if (maintenanceError) {
                webServiceTaskCallback.onMaintenanceDowntime(maintenanceDowntime);
            } else {
                webServiceTaskCallback.onSuccess(xml);
            }
        }
    }
}

/*
 * Receives a WebServiceCallTask's outcome: response text, connection failure or maintenance finish
 * time.
 */
package se.calronor.tvapp.core.data.tasks;

public interface WebServiceTaskCallback {
    void onSuccess(String xml);

    void onConnectionDown();

    void onMaintenanceDowntime(String downtime);
}

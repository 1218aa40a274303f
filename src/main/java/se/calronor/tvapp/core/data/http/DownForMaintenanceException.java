/*
 * Checked exception for a service in maintenance, carrying an estimated finish time exactly as the
 * constructor received it.
 */
package se.calronor.tvapp.core.data.http;

public class DownForMaintenanceException extends Exception {
    private String estimatedFinishTime = "";
    
    public DownForMaintenanceException(String estimatedFinishTime) {
        this.estimatedFinishTime = estimatedFinishTime;
    }
    
    public String getEstimatedFinishTime() {
        return estimatedFinishTime;
    }
    
}

/*
 * Checked exception signalling a failed request; it carries no message or details.
 */
package se.calronor.tvapp.core.data.http;

public class ConnectionDownException extends Exception {
    
}

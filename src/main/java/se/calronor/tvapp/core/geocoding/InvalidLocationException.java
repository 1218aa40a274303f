/*
 * Unchecked signal that the geocoded country code is not US.
 */
package se.calronor.tvapp.core.geocoding;

class InvalidLocationException extends RuntimeException {

}

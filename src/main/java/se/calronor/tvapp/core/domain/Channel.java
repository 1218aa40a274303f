/*
 * Plain public-field record of a channel; selected stays null until explicitly set.
 */
package se.calronor.tvapp.core.domain;

public class Channel {
	public String id = "";
	public String icon = "";
	public String name = "";
	public String callsign = "";
	public String number = "";
	public Boolean selected = null;
}

/*
 * Plain public-field record of a provider; type is a boxed Integer defaulting to 0.
 */
package se.calronor.tvapp.core.domain;

public class Provider {
	public String id = "";
	public String name = "";
	public Integer type = 0;
}

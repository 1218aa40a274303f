/*
 * Defines what each market supplies: a market name, a key string, the activity class to launch for
 * each screen, factories for its XML parsers, and web-service credentials and URL templates. Code
 * such as the reminder receiver looks these up through the active strategy rather than naming
 * market classes directly.
 */
package se.calronor.tvapp.core.markets;

import se.calronor.tvapp.core.xml.AbstractXmlParser;

public interface MarketStrategy {

	abstract String getMarketString();
	
	abstract String getFlurryKey();

	/**
	 * Raw Class values, so callers can build Intents for whichever market's screens are active.
	 */
	abstract Class getTVGuideFrameActivity();
	abstract Class getSelectChannelsActivity();
	abstract Class getSelectProviderActivity();
	abstract Class getSettingsActivity();
	abstract Class getChannelScheduleActivity();
	abstract Class getMoviesActivity();
	abstract Class getMyRemindersActivity();
	abstract Class getSportsActivity();
	abstract Class getWhatsOnActivity();

    abstract AbstractXmlParser createWhatsOnParser();
    abstract AbstractXmlParser createFilterParser();
    abstract AbstractXmlParser createProviderParser();
    abstract AbstractXmlParser createListingsParser();
    abstract AbstractXmlParser createChannelListParser();

    abstract String getWsUser();
    abstract String getWsPwd();
    abstract String getUrlWhatsOn();
    abstract String getUrlFilter();
    abstract String getUrlListings();
    abstract String getUrlChannels();
    abstract String getUrlProviders();
    abstract String getUrlTime();

}

/*
 * Binds the strategy to the market "USA". Each screen getter returns a fixed activity class from
 * the usa.jersey.tvlistings package, and each parser factory builds a new usa parser. The
 * web-service getters return fixed credentials and URL templates under one shared base. Nothing is
 * cached or stored, so every call is stateless apart from the new parser objects it hands out.
 */
package se.calronor.tvapp.core.markets;

import se.calronor.tvapp.core.xml.AbstractXmlParser;
import se.calronor.tvapp.core.xml.usa.ChannelListParser;
import se.calronor.tvapp.core.xml.usa.FilterParser;
import se.calronor.tvapp.core.xml.usa.ListingsParser;
import se.calronor.tvapp.core.xml.usa.ProviderParser;
import se.calronor.tvapp.core.xml.usa.WhatsOnParser;

import usa.jersey.tvlistings.activities.settings.SelectChannelsActivity;
import usa.jersey.tvlistings.activities.settings.SelectProviderActivity;
import usa.jersey.tvlistings.activities.settings.SettingsActivity;
import usa.jersey.tvlistings.activities.tvguide.ChannelScheduleActivity;
import usa.jersey.tvlistings.activities.tvguide.MoviesActivity;
import usa.jersey.tvlistings.activities.tvguide.MyRemindersActivity;
import usa.jersey.tvlistings.activities.tvguide.SportsActivity;
import usa.jersey.tvlistings.activities.tvguide.TVGuideFrameActivity;
import usa.jersey.tvlistings.activities.tvguide.WhatsOnActivity;

public class MarketUSA implements MarketStrategy {

    /**
     * Base for every URL template below, so changing it moves all six endpoints together.
     */
    private final static String WS_DOMAIN = "http://api.example";

	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getMarketString()
	 */
	@Override
	public String getMarketString() {
		// The market name is a constant and does not vary with device locale.
		return "USA";
	}
	
	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getFlurryKey()
	 */
	@Override
	public String getFlurryKey() {
		return "YOUR_FLURRY_KEY";
	}
	
	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getTVGuideFrameActivity()
	 */
	@Override
	public Class getTVGuideFrameActivity() {
		return TVGuideFrameActivity.class;
	}
	
	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getSelectChannelsActivity()
	 */
	@Override
	public Class getSelectChannelsActivity() {
		return SelectChannelsActivity.class;
	}

	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getSelectProviderActivity()
	 */
	@Override
	public Class getSelectProviderActivity() {
		return SelectProviderActivity.class;
	}

	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getSettingsActivity()
	 */
	@Override
	public Class getSettingsActivity() {
		return SettingsActivity.class;
	}

	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getChannelScheduleActivity()
	 */
	@Override
	public Class getChannelScheduleActivity() {
		return ChannelScheduleActivity.class;
	}
	
	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getMoviesActivity()
	 */
	@Override
	public Class getMoviesActivity() {
		return MoviesActivity.class;
	}

	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getMyRemindersActivity()
	 */
	public Class getMyRemindersActivity() {
		// Target of the reminder notification: AbstractNotificationReceiver opens this class with
		// the reminder's id as an extra.
		return MyRemindersActivity.class;
	}

	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getSportsActivity()
	 */
	public Class getSportsActivity() {
		return SportsActivity.class;
	}

	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#getWhatsOnActivity()
	 */
	public Class getWhatsOnActivity() {
		return WhatsOnActivity.class;
	}

	/* (non-Javadoc)
	 * @see se.calronor.tvapp.core.markets.MarketStrategy#createWhatsOnParser()
	 */
	public AbstractXmlParser createWhatsOnParser() {
		// Returns a new parser on each call because AbstractXmlParser keeps per-document state
		// (the pull parser and the end and abort flags), so two loads must not share one instance.
		return new WhatsOnParser();
	}

    public AbstractXmlParser createFilterParser() {
        return new FilterParser();
    }

    public AbstractXmlParser createProviderParser() {
        return new ProviderParser();
    }

    public AbstractXmlParser createListingsParser() {
        return new ListingsParser();
    }

    public AbstractXmlParser createChannelListParser() {
        return new ChannelListParser();
    }

    public String getWsUser() {
        return "YOUR_WS_USER";
    }

    public String getWsPwd() {
        return "YOUR_WS_PASSWORD";
    }

    /**
     * Template with two %s slots filled in order by a format call; for example, values a and b
     * give the base plus "/whatson/a/b".
     */
    public String getUrlWhatsOn() {
        return WS_DOMAIN + "/whatson/%s/%s";
    }

    /**
     * Three %s slots; the schedule template takes the same number of arguments.
     */
    public String getUrlFilter() {
        return WS_DOMAIN + "/filter/%s/%s/%s";
    }

    public String getUrlListings() {
        return WS_DOMAIN + "/schedule/%s/%s/%s";
    }

    /**
     * One %s slot, like the provider template, which also fixes the country segment "us".
     */
    public String getUrlChannels() {
        return WS_DOMAIN + "/channels/%s";
    }

    public String getUrlProviders() {
        return WS_DOMAIN + "/providers/us/%s";
    }

    /**
     * The only template with no slot, so it is used as is.
     */
    public String getUrlTime() {
        return WS_DOMAIN + "/time";
    }
}

package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.data.filters.GenreFilter;
import se.calronor.tvapp.core.domain.ChannelListing;
import se.calronor.tvapp.core.domain.FilterProgram;
import se.calronor.tvapp.core.domain.WhatsOn;
import se.calronor.tvapp.core.xml.AbstractXmlParser;
import se.calronor.tvapp.core.xml.usa.FilterParser;
import se.calronor.tvapp.core.xml.usa.ListingsParser;
import se.calronor.tvapp.core.xml.usa.ProviderParser;
import se.calronor.tvapp.core.xml.usa.WhatsOnParser;

/** The rules under the listings: channel and genre filters, search, batches. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
    }

    private static ArrayList parse(AbstractXmlParser parser, String search, String xml) throws Exception {
        parser.searchString = search;
        parser.setInput(xml);
        return parser.parseOneSet();
    }

    private static String channel(String id, String no, String callSign, String title) {
        return "<channel id=\"" + id + "\"><chanNo>" + no + "</chanNo><callSign>" + callSign + "</callSign><icon>i.png</icon>"
                + "<program index=\"1\"><title>" + title + "</title><start>2026-07-01 20:00:00</start><type>1</type><quals>Live</quals></program>"
                + "<program index=\"2\"><title>Later</title><start>2026-07-01 21:00:00</start><type>0</type><quals></quals></program></channel>";
    }

    private static String program(String channelId, String no, String title, String genre, String episode) {
        return "<program><programId>p</programId><channelId>" + channelId + "</channelId><chanNo>" + no + "</chanNo><callSign>CS" + no
                + "</callSign><title>" + title + "</title><start>2026-07-01 20:00:00</start><end>2026-07-01 22:00:00</end>"
                + "<duration>10</duration><genre>" + genre + "</genre><episodeInfo>" + episode + "</episodeInfo><quals></quals></program>";
    }

    @Test
    public void whatsOnDropsExcludedChannelsAndKeepsOnlySearchMatches() throws Exception {
        ChannelFilter.getInstance().filtered.add("C24");
        String xml = "<whatsOn>" + channel("C1", "2", "WGBH", "Nature") + channel("C2", "4", "WBZ", "Evening News")
                + channel("C3", "5", "WCVB", "Late News") + channel("C7", "40", "ESPN", "Hockey") + "</whatsOn>";
        ArrayList all = parse(new WhatsOnParser(), null, xml);
        assertEquals(3, all.size());
        WhatsOn first = (WhatsOn) all.get(0);
        assertEquals("C1", first.channelId);
        assertEquals("Nature", first.first.title);
        assertEquals(1, first.first.type);
        assertEquals("Later", first.second.title);
        assertEquals("2026-07-01 21:00:00", first.second.timeRaw);

        assertEquals("WCVB", ((WhatsOn) parse(new WhatsOnParser(), "NEWS", xml).get(0)).channelCallsign);
        assertEquals(1, parse(new WhatsOnParser(), "news", xml).size());
        assertEquals("ESPN", ((WhatsOn) parse(new WhatsOnParser(), "espn", xml).get(0)).channelCallsign);
        assertEquals("C7", ((WhatsOn) parse(new WhatsOnParser(), "40", xml).get(0)).channelId);
        assertEquals(3, parse(new WhatsOnParser(), "", xml).size());
    }

    @Test
    public void filterDropsExcludedChannelsAndGenresAndKeepsOnlySearchMatches() throws Exception {
        ChannelFilter.getInstance().filtered.add("C24");
        GenreFilter.getInstance().filtered.add("13");
        String xml = "<programs>" + program("C1", "2", "Casablanca", "9", "(1942) PG") + program("C2", "4", "The Fugitive", "1", "(1993)")
                + program("C3", "5", "Jaws", "13", "(1975) PG") + program("C5", "31", "Alien Resurrection", "18", "(1997) R") + "</programs>";
        ArrayList all = parse(new FilterParser(), null, xml);
        assertEquals(2, all.size());
        FilterProgram casablanca = (FilterProgram) all.get(0);
        assertEquals("C1", casablanca.channelId);
        assertEquals("2026-07-01 22:00:00", casablanca.endTime);
        assertEquals(10, casablanca.duration);

        assertEquals("Alien Resurrection", ((FilterProgram) parse(new FilterParser(), "alien", xml).get(0)).title);
        assertEquals(1, parse(new FilterParser(), "1942", xml).size());
        assertEquals(1, parse(new FilterParser(), "cs31", xml).size());
        assertEquals("a genre that is filtered out drops a program that matched", 0, parse(new FilterParser(), "jaws", xml).size());
        assertEquals(0, parse(new FilterParser(), "fugitive", xml).size());
    }

    @Test
    public void scheduleKeepsTheFullNameAsExtraAndMendsQuotes() throws Exception {
        ListingsParser parser = new ListingsParser();
        ArrayList programs = parse(parser, null, "<schedule><fullName>WGBH Boston</fullName><program><programId>p1</programId>"
                + "<title>Nature</title><start>2026-07-01 20:00:00</start><end>2026-07-01 21:00:00</end>"
                + "<description>``Wolves`` return</description><quals>New</quals><type>1</type></program></schedule>");
        assertEquals("WGBH Boston", parser.getExtra());
        ChannelListing nature = (ChannelListing) programs.get(0);
        assertEquals("\"Wolves\" return", nature.shortDescription);
        assertEquals(1, nature.type);
        assertEquals(3600000L, nature.endTime.getTime() - nature.startTime.getTime());
    }

    @Test
    public void aSetHoldsAtMost3000RowsAndTheNextSetTheRest() throws Exception {
        StringBuilder xml = new StringBuilder("<providers>");
        for (int i = 0; i < 3001; i++) {
            xml.append("<provider><id>P").append(i).append("</id><name>N</name><type>1</type></provider>");
        }
        ProviderParser parser = new ProviderParser();
        assertEquals(3000, parse(parser, null, xml.append("</providers>").toString()).size());
        assertFalse(parser.hasReachedEnd());
        assertEquals(1, parser.parseOneSet().size());
        assertTrue(parser.hasReachedEnd());
    }
}

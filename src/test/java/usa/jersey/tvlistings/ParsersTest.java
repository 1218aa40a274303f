/*
 * Feeds hand-built XML straight into the listing parsers and checks which rows one parsed set
 * returns. The channel and genre filters are shared singletons: setUp resets the app, then a test
 * adds an excluded id before parsing. parse sets the parser's search string before its input and
 * reads one set. The last test shows that a parser stops each set at 3000 rows and keeps the rest
 * for the next call.
 */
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

    /**
     * The search string must be in place before parseOneSet runs. As the what's-on test shows,
     * null and empty both return the unsearched rows. The raw ArrayList is cast by each test.
     */
    private static ArrayList parse(AbstractXmlParser parser, String search, String xml) throws Exception {
        parser.searchString = search;
        parser.setInput(xml);
        return parser.parseOneSet();
    }

    /**
     * Each channel carries two programs. Only the first one's title differs between channels, so
     * searches are aimed at it.
     */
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
        // Four channels go in but only three come back with no search, and the same count comes
        // back for an empty search.
        assertEquals(3, parse(new WhatsOnParser(), null, xml).size());

        // The search ignores case, so NEWS matches both news titles, yet only one channel is
        // returned. A number such as 40 matches a channel number.
        ArrayList news = parse(new WhatsOnParser(), "NEWS", xml);
        assertEquals("an excluded channel's title does not match", 1, news.size());
        assertEquals("WCVB", ((WhatsOn) news.get(0)).channelCallsign);
        assertEquals("C7", ((WhatsOn) parse(new WhatsOnParser(), "40", xml).get(0)).channelId);
        assertEquals(3, parse(new WhatsOnParser(), "", xml).size());
    }

    @Test
    public void filterSearchMatchesTitlesAndEpisodeInfoButNotFilteredGenres() throws Exception {
        // Genre 13 is excluded. A search still matches titles ("alien") and episode info ("1942"),
        // but the match on a program of genre 13 is dropped.
        GenreFilter.getInstance().filtered.add("13");
        String xml = "<programs>" + program("C1", "2", "Casablanca", "9", "(1942) PG") + program("C3", "5", "Jaws", "13", "(1975) PG") + program("C5", "31", "Alien Resurrection", "18", "(1997) R") + "</programs>";
        assertEquals("Alien Resurrection", ((FilterProgram) parse(new FilterParser(), "alien", xml).get(0)).title);
        assertEquals("Casablanca", ((FilterProgram) parse(new FilterParser(), "1942", xml).get(0)).title);
        assertEquals("a genre that is filtered out drops a program that matched", 0, parse(new FilterParser(), "jaws", xml).size());
    }

    @Test
    public void scheduleMendsQuotesInDescriptions() throws Exception {
        ArrayList programs = parse(new ListingsParser(), null, "<schedule><fullName>WGBH Boston</fullName><program><programId>p1</programId>"
                + "<title>Nature</title><start>2026-07-01 20:00:00</start><end>2026-07-01 21:00:00</end>"
                + "<description>``Wolves`` return</description><quals>New</quals><type>1</type></program></schedule>");
        // Each pair of doubled backticks around a word becomes a pair of plain double quotes in
        // the short description.
        assertEquals("\"Wolves\" return", ((ChannelListing) programs.get(0)).shortDescription);
    }

    @Test
    public void aSetHoldsAtMost3000RowsAndTheNextSetTheRest() throws Exception {
        StringBuilder xml = new StringBuilder("<providers>");
        // 3001 providers is one more than a set holds. The first set is full at 3000, and
        // hasReachedEnd turns true only after the second call returns the single remaining row.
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

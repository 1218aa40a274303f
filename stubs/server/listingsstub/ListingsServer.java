/*
 * handle passes the URI path and raw query to answer, which splits the path on slashes and picks a
 * builder by its first segment. Any RuntimeException raised there, such as a bad number or an
 * unknown service, becomes a 404 with an error element. rows reads the data files again on every
 * request, so the only static field is the server handle. start does nothing while a server is
 * already running. whatsOn, filter and schedule all use programs, which repeats the lineup for
 * each service-zone date in the span and sorts by start, then by channel number.
 */
package listingsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's listings web service and for the reverse geocoder it asks for a zip
 * code. One small JDK-only HTTP server that computes every answer from the data files in
 * stubs/data: the daily lineup is laid onto real dates around today, in the service's zone (US
 * Eastern), and times go out as "yyyy-MM-dd HH:mm:ss" in that zone.
 *
 * Run alone with: java stubs/server/listingsstub/ListingsServer.java (port 80, data stubs/data;
 * -Dstubs.port and -Dstubs.data change them). Tests call start() and stop().
 */
public class ListingsServer {

    static final ZoneId SERVICE_ZONE = ZoneId.of("America/New_York");
    static final DateTimeFormatter WIRE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** A TV day starts at this local hour, as in the app */
    static final int TV_DAY_START_HOUR = 5;

    private static HttpServer server;

    record Channel(String id, String number, String callSign, String fullName, String icon, List<String> providers) {}

    record Program(Channel channel, ZonedDateTime start, ZonedDateTime end, String type, String title, List<String> genres,
            String quals, String rating, String episodeInfo, String description) {
        boolean airsAt(ZonedDateTime t) {
            return !start.isAfter(t) && end.isAfter(t);
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("stubs.port", 80);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ListingsServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Listings stand-in listening on 127.0.0.1:" + Integer.getInteger("stubs.port", 80));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String xml;
        int status = 200;
        try {
            xml = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
        } catch (RuntimeException e) {
            status = 404;
            xml = "<error>" + escape(String.valueOf(e.getMessage())) + "</error>";
        }
        exchange.getRequestBody().readAllBytes();
        // Laid out as a service's XML often is: a line break after each closing tag
        byte[] body = xml.replaceAll("(</[^>]+>)", "$1\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String path, String query) throws IOException {
        String[] p = path.substring(1).split("/");
        ZonedDateTime now = ZonedDateTime.now(SERVICE_ZONE);
        switch (p[0]) {
            case "time":
                return element("time", WIRE.format(now));
            case "providers":
                return providers(p[2]);
            case "channels":
                return channels(p[1]);
            case "whatson":
                return whatsOn(p[1], halfHour(now, Integer.parseInt(p[2])));
            case "filter":
                return filter(p[1], p[2], halfHour(now, Integer.parseInt(p[3])));
            case "schedule":
                return schedule(p[1], Integer.parseInt(p[2]), Integer.parseInt(p[3]), now);
            case "maps":
                return geocode(query);
            default:
                throw new IllegalArgumentException("No such service " + path);
        }
    }

    /** Now rounded down to the half hour, plus the half hours asked for */
    static ZonedDateTime halfHour(ZonedDateTime now, int added) {
        ZonedDateTime t = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.getMinute() < 30 ? 0 : 30);
        return t.plusMinutes(30L * added);
    }

    static String providers(String zip) throws IOException {
        StringBuilder xml = new StringBuilder("<providers>");
        for (String[] f : rows("providers.txt")) {
            if (Arrays.asList(f[3].split(",")).contains(zip)) {
                xml.append("<provider>").append(element("id", f[0])).append(element("name", f[1]))
                        .append(element("type", f[2])).append("</provider>");
            }
        }
        return xml.append("</providers>").toString();
    }

    static String channels(String provider) throws IOException {
        StringBuilder xml = new StringBuilder("<channels>");
        for (Channel c : channelsOf(provider)) {
            xml.append("<channel>").append(element("id", c.id())).append(element("name", c.fullName()))
                    .append(element("no", c.number())).append(element("callSign", c.callSign()))
                    .append(element("icon", c.icon())).append("</channel>");
        }
        return xml.append("</channels>").toString();
    }

    /** Each channel with the program on at time t and the next two */
    static String whatsOn(String provider, ZonedDateTime t) throws IOException {
        List<Program> all = programs(t.minusDays(1), t.plusDays(2));
        StringBuilder xml = new StringBuilder("<whatsOn>");
        for (Channel c : channelsOf(provider)) {
            xml.append("<channel id=\"").append(escape(c.id())).append("\">").append(element("chanNo", c.number()))
                    .append(element("callSign", c.callSign())).append(element("icon", c.icon()));
            int index = 0;
            for (Program pr : all) {
                if (pr.channel().id().equals(c.id()) && index < 3 && (index > 0 || pr.airsAt(t))) {
                    index++;
                    xml.append("<program index=\"").append(index).append("\">").append(element("title", pr.title()))
                            .append(element("start", WIRE.format(pr.start()))).append(element("type", pr.type()))
                            .append(element("quals", pr.quals())).append("</program>");
                }
            }
            xml.append("</channel>");
        }
        return xml.append("</whatsOn>").toString();
    }

    /** Movies (section 1) or sports (section 2) airing in the two hours from t, with their progress at t */
    static String filter(String provider, String section, ZonedDateTime t) throws IOException {
        List<Channel> channels = channelsOf(provider);
        ZonedDateTime windowEnd = t.plusHours(2);
        StringBuilder xml = new StringBuilder("<programs>");
        for (Program pr : programs(t.minusDays(1), t.plusDays(1))) {
            if (channels.contains(pr.channel()) && pr.type().equals(section) && pr.start().isBefore(windowEnd)
                    && pr.end().isAfter(t)) {
                long length = Duration.between(pr.start(), pr.end()).toMinutes();
                long progress = Math.max(0, Duration.between(pr.start(), t).toMinutes() * 100 / length);
                xml.append("<program>").append(element("programId", programId(pr)))
                        .append(element("channelId", pr.channel().id())).append(element("chanNo", pr.channel().number()))
                        .append(element("callSign", pr.channel().callSign())).append(element("icon", pr.channel().icon()))
                        .append(element("title", pr.title())).append(element("start", WIRE.format(pr.start())))
                        .append(element("end", WIRE.format(pr.end()))).append(element("duration", "" + progress));
                for (String genre : pr.genres()) {
                    xml.append(element("genre", genre));
                }
                xml.append(element("episodeInfo", pr.episodeInfo())).append(element("qualityRating", pr.rating()))
                        .append(element("quals", pr.quals())).append("</program>");
            }
        }
        return xml.append("</programs>").toString();
    }

    /** The channel's programs of one TV day, cut in the device's zone given as minutes from GMT */
    static String schedule(String channelId, int days, int offsetMinutes, ZonedDateTime now) throws IOException {
        ZoneOffset deviceZone = ZoneOffset.ofTotalSeconds(offsetMinutes * 60);
        LocalDate tvDay = now.withZoneSameInstant(deviceZone).minusHours(TV_DAY_START_HOUR).toLocalDate().plusDays(days);
        ZonedDateTime from = tvDay.atTime(TV_DAY_START_HOUR, 0).atZone(deviceZone);
        ZonedDateTime to = from.plusDays(1);
        Channel channel = null;
        StringBuilder programs = new StringBuilder();
        for (Program pr : programs(from.minusDays(1), to.plusDays(1))) {
            if (pr.channel().id().equals(channelId) && !pr.start().isBefore(from) && pr.start().isBefore(to)) {
                channel = pr.channel();
                programs.append("<program>").append(element("programId", programId(pr))).append(element("title", pr.title()))
                        .append(element("start", WIRE.format(pr.start()))).append(element("end", WIRE.format(pr.end())))
                        .append(element("description", pr.description())).append(element("quals", pr.quals()))
                        .append(element("type", pr.type())).append(element("episodeInfo", pr.episodeInfo()))
                        .append(element("qualityRating", pr.rating())).append("</program>");
            }
        }
        if (channel == null) {
            throw new IllegalArgumentException("No such channel " + channelId);
        }
        return "<schedule>" + element("fullName", channel.fullName()) + programs + "</schedule>";
    }

    /** The nearest place to q=latitude,longitude, as the geocoder's KML */
    static String geocode(String query) throws IOException {
        String q = query.replaceAll(".*q=([^&]*).*", "$1");
        double lat = Double.parseDouble(q.split(",")[0]);
        double lon = Double.parseDouble(q.split(",")[1]);
        String[] nearest = rows("places.txt").stream().min(Comparator.comparingDouble(
                f -> Math.pow(Double.parseDouble(f[3]) - lat, 2) + Math.pow(Double.parseDouble(f[4]) - lon, 2))).get();
        return "<kml><Response><Placemark><AddressDetails><Country>" + element("CountryNameCode", nearest[1])
                + "<Locality>" + element("LocalityName", nearest[0]) + "<PostalCode>" + element("PostalCodeNumber", nearest[2])
                + "</PostalCode></Locality></Country></AddressDetails></Placemark></Response></kml>";
    }

    static List<Channel> channelsOf(String provider) throws IOException {
        List<Channel> result = new ArrayList<>();
        for (Channel c : allChannels()) {
            if (c.providers().contains(provider)) {
                result.add(c);
            }
        }
        return result;
    }

    static List<Channel> allChannels() throws IOException {
        List<Channel> result = new ArrayList<>();
        for (String[] f : rows("channels.txt")) {
            result.add(new Channel(f[0], f[1], f[2], f[3], f[4], Arrays.asList(f[5].split(","))));
        }
        return result;
    }

    /** The daily lineup laid onto every service date that touches the span, sorted by start */
    static List<Program> programs(ZonedDateTime from, ZonedDateTime to) throws IOException {
        List<Channel> channels = allChannels();
        List<String[]> lineup = rows("lineup.txt");
        List<Program> result = new ArrayList<>();
        LocalDate last = to.withZoneSameInstant(SERVICE_ZONE).toLocalDate();
        for (LocalDate date = from.withZoneSameInstant(SERVICE_ZONE).toLocalDate(); !date.isAfter(last); date = date.plusDays(1)) {
            for (String[] f : lineup) {
                Channel channel = channels.stream().filter(c -> c.id().equals(f[0])).findFirst().get();
                ZonedDateTime start = LocalDateTime.of(date, LocalTime.parse(f[1])).atZone(SERVICE_ZONE);
                List<String> genres = f[5].isEmpty() ? List.of() : Arrays.asList(f[5].split(","));
                result.add(new Program(channel, start, start.plusMinutes(Long.parseLong(f[2])), f[3], f[4], genres, f[6], f[7], f[8], f[9]));
            }
        }
        result.sort(Comparator.comparing(Program::start).thenComparing(pr -> Integer.parseInt(pr.channel().number())));
        return result;
    }

    static String programId(Program pr) {
        return pr.channel().id() + "-" + pr.start().toEpochSecond();
    }

    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.data", "stubs/data"), file))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

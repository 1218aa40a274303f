package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import se.calronor.tvapp.core.common.TimeUtil;

/** TimeUtil's conversions between the service's zone and the device's, and its TV days. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        TimeUtil.initDST();
    }

    private static void deviceIn(String zoneId) {
        TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
        TimeUtil.initDST();
    }

    @Test
    public void serviceTimesShowAndAlarmInTheDevicesZone() {
        deviceIn("America/Los_Angeles");
        assertEquals("5:00 PM", TimeUtil.getTimeAsLocal("2026-07-01 20:00:00", true, false));
        assertEquals("17:00", TimeUtil.getTimeAsLocal("2026-07-01 20:00:00", false, true));
        deviceIn("Asia/Kolkata");
        assertEquals("05:30", TimeUtil.getTimeAsLocal("2026-07-01 20:00:00", true, true));
        assertEquals("06:30", TimeUtil.getTimeAsLocal("2026-12-01 20:00:00", true, true));
        assertEquals(330, TimeUtil.getOffsetFromGMT());

        Date start = TimeUtil.getAsLocal("2026-12-01 20:00:00");
        assertEquals(ZonedDateTime.parse("2026-12-02T01:00:00Z").toInstant().toEpochMilli(), start.getTime());
        assertEquals("2026-12-01 20:00:00", TimeUtil.getAsServerTime("" + start.getTime()));
        assertEquals("", TimeUtil.getTimeAsLocal("tonight", true, true));
        assertTrue(Math.abs(TimeUtil.parseWithOffset("tonight").getTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void tvDaysStartAtFiveInTheMorning() {
        deviceIn("Europe/Stockholm");
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime dayStart = now.minusHours(5).toLocalDate().atTime(5, 0).atZone(now.getZone());
        assertEquals(0, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.plusMinutes(1).toInstant())));
        assertEquals(0, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.plusHours(23).toInstant())));
        assertEquals(-1, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.minusMinutes(1).toInstant())));
        assertEquals(1, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.plusHours(25).toInstant())));
        assertEquals(2, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.plusHours(48).toInstant())));
        assertEquals(now.getHour() < 5, TimeUtil.shouldUseSameDay());
    }
}

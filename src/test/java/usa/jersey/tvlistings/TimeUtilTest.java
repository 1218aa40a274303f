/*
 * Checks TimeUtil under chosen device zones. Each test sets the JVM default zone and then calls
 * initDST, so TimeUtil picks up the new zone. tearDown restores the zone captured when the test
 * instance was created.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;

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

    /**
     * This is captured at construction, before any test changes the default.
     */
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
    public void serviceTimesFollowTheServicesSummerTimeInTheDevicesZone() {
        deviceIn("Asia/Kolkata");
        // The expected values fit a service offset of UTC-4 in July and UTC-5 in December. For
        // example, July 20:00 is 00:00 UTC, which is 05:30 at Kolkata's +5:30.
        assertEquals("05:30", TimeUtil.getTimeAsLocal("2026-07-01 20:00:00", true, true));
        assertEquals("06:30", TimeUtil.getTimeAsLocal("2026-12-01 20:00:00", true, true));
    }

    @Test
    public void tvDaysStartAtFiveInTheMorning() {
        deviceIn("Europe/Stockholm");
        ZonedDateTime now = ZonedDateTime.now();
        // This is the latest 05:00 at or before now. At 03:00, subtracting five hours gives 22:00
        // of the previous date, so dayStart is 05:00 of that date. At 10:00 it is 05:00 today.
        ZonedDateTime dayStart = now.minusHours(5).toLocalDate().atTime(5, 0).atZone(now.getZone());
        assertEquals(0, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.plusMinutes(1).toInstant())));
        assertEquals(0, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.plusHours(23).toInstant())));
        assertEquals(-1, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.minusMinutes(1).toInstant())));
        // dayStart plus 25 hours is 06:00 next day, past the next 05:00, so it counts one added
        // day. Plus 23 hours is 04:00, still in the same TV day.
        assertEquals(1, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.plusHours(25).toInstant())));
        assertEquals(2, TimeUtil.getAddedTVDaysForDate(Date.from(dayStart.plusHours(48).toInstant())));
        // The expected value is true exactly when the clock reads before 05:00.
        assertEquals(now.getHour() < 5, TimeUtil.shouldUseSameDay());
    }
}

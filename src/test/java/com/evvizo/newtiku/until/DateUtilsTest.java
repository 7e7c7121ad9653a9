/*
 * Checks DateUtils' relative-time text: for Date.toString input, hours ago, or a plain yyyy-MM-dd
 * date once the date is days old; for epoch-second strings, minutes or days ago; and formatDate's
 * epoch-seconds-to-date conversion.
 */
package com.evvizo.newtiku.until;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void formats() {
        long now = System.currentTimeMillis();
        // Date.toString drops the milliseconds, so the parsed time lies up to a second before now
        // minus two hours. The gap is therefore never under two hours.
        assertEquals("2小时前", DateUtils.formatTimeAgo(new Date(now - 2 * 3600_000L).toString()));
        Date old = new Date(now - 5 * 86400_000L);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(old), DateUtils.formatTimeAgo(old.toString()));

        long seconds = now / 1000;
        // Ninety seconds gives 1 minute ago, so partial minutes are dropped.
        assertEquals("1分钟前", DateUtils.formatTimeAgoFromSeconds(String.valueOf(seconds - 90)));
        assertEquals("2天前", DateUtils.formatTimeAgoFromSeconds(String.valueOf(seconds - 2 * 86400)));

        // The expected text is built from 1600000000 × 1000 ms in the JVM's default time zone, so
        // the assertion ties formatDate to that zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1600000000000L)),
                DateUtils.formatDate("1600000000"));
    }
}

/*
 * Checks that DateUtils' ISO 8601 output parses back to the same Date. A "Z" suffix, a colon
 * offset, and a compact offset with milliseconds must all give the same instant. A non-ISO string,
 * an empty string and null must give null.
 */
package br.com.ralvilia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void iso8601RoundTripsReadsTheServerZonesAndGivesNullForTheRest() {
        Date date = new Date(1765987200000L);
        assertEquals(date, DateUtils.fromISO8601(DateUtils.toISO8601(date)));
        assertEquals(date, DateUtils.fromISO8601("2025-12-17T16:00:00Z"));
        assertEquals(date, DateUtils.fromISO8601("2025-12-17T13:00:00-03:00"));
        assertEquals(date, DateUtils.fromISO8601("2025-12-17T13:00:00.000-0300"));
        assertNull(DateUtils.fromISO8601("17/12/2025"));
        assertNull(DateUtils.fromISO8601(""));
        assertNull(DateUtils.fromISO8601(null));
    }
}

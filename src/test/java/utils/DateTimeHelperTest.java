/*
 * Checks DateTimeHelper.parsePossibleDate: strings with a numeric offset give their exact instant,
 * with or without milliseconds; other forms fall back to reading the fields in UTC or in local
 * time, and the no-date value or non-date text gives null.
 */
package utils;

import org.junit.Test;

import java.text.ParseException;
import java.time.Instant;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateTimeHelperTest {

    @Test
    public void parsesTheOffsetFormsWithAndWithoutMilliseconds() throws ParseException {
        // 20:00 at +0300 is 17:00 UTC; the second case keeps the 250 ms.
        assertEquals(Instant.parse("2026-12-17T17:00:00Z"), DateTimeHelper.parsePossibleDate("2026-12-17T20:00:00+0300").toInstant());
        assertEquals(Instant.parse("2026-12-17T17:00:00.250Z"), DateTimeHelper.parsePossibleDate("2026-12-17T20:00:00.250+0300").toInstant());
    }

    @Test
    public void otherFormsFallBackToTheFieldsInLocalTimeOrUtcAndTheNoDateValueGivesNull() throws ParseException {
        TimeZone deviceZone = TimeZone.getDefault();
        // Istanbul is pinned so local time has a known +0300 offset; finally restores the device
        // zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        try {
            // The Z form keeps its fields as UTC but loses the .250 milliseconds.
            assertEquals(Instant.parse("2026-12-17T20:00:05Z"), DateTimeHelper.parsePossibleDate("2026-12-17T20:00:05.250Z").toInstant());
            // With no zone, 20:00:05 is read as Istanbul time, so 17:00:05 UTC.
            assertEquals(Instant.parse("2026-12-17T17:00:05Z"), DateTimeHelper.parsePossibleDate("2026-12-17T20:00:05").toInstant());
            assertNull(DateTimeHelper.parsePossibleDate("0001-01-01T00:00:00"));
            assertNull(DateTimeHelper.parsePossibleDate("yarın"));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}

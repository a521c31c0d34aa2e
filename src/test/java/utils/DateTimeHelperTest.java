package utils;

import org.junit.Test;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateTimeHelperTest {

    @Test
    public void parsesTheOffsetFormsWithAndWithoutMilliseconds() throws ParseException {
        assertEquals(Instant.parse("2026-12-17T17:00:00Z"), DateTimeHelper.parsePossibleDate("2026-12-17T20:00:00+0300").toInstant());
        assertEquals(Instant.parse("2026-12-17T17:00:00.250Z"), DateTimeHelper.parsePossibleDate("2026-12-17T20:00:00.250+0300").toInstant());
    }

    @Test
    public void otherFormsFallBackToTheFieldsInLocalTimeAndTheNoDateValueGivesNull() throws ParseException {
        assertEquals(LocalDateTime.of(2026, 12, 17, 20, 0, 5), local(DateTimeHelper.parsePossibleDate("2026-12-17T20:00:05.250Z")));
        assertEquals(LocalDateTime.of(2026, 12, 17, 20, 0, 5), local(DateTimeHelper.parsePossibleDate("2026-12-17T20:00:05")));
        assertNull(DateTimeHelper.parsePossibleDate("0001-01-01T00:00:00"));
        assertNull(DateTimeHelper.parsePossibleDate("yarın"));
    }

    /** To the second: the fallback leaves the milliseconds of the moment it ran. */
    private static LocalDateTime local(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).withNano(0);
    }
}

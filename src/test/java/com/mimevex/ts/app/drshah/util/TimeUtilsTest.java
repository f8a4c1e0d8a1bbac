/*
 * Tests of TimeUtils duration formatting: main's printed output, and millisToLongDHMS with default
 * periods, chosen periods, plurals and custom labels.
 */
package com.mimevex.ts.app.drshah.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class TimeUtilsTest {

    @Test
    public void mainPrintsItsDurations() {
        // Output is captured while main runs, and System.out is restored in finally even if main
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TimeUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Line separators are normalised so that the split and the contains checks work on any
        // platform.
        String text = printed.toString().replace(System.lineSeparator(), "\n");
        assertEquals(39, text.split("\n").length);
        for (String line : new String[]{" 1165 A : 11mos 625hs", " 1165 A : 11mo 625h", " 1165 B : 3Year 2Months  265Hours",
                " 123 : now", " 5 : 5d 4h 1m 23s", " ONE_DAY : 1d 2s", " 364 : 12mo 4d", " 365 : 1yr",
                " 1165 : 3yr 2mo 1wk 4d 1h 2m 23s"}) {
            assertTrue(line, text.contains(line + "\n"));
        }
    }

    @Test
    public void durationsBreakDownGreedilyAndSkipEmptyPeriods() {
        // 5999 ms gives "5s": the leftover 999 ms is below the smallest period and is dropped.
        assertEquals("5s", TimeUtils.millisToLongDHMS(5999));
        // With true, counts above one take an s: 2 days, 1 hour, 3 minutes gives "2ds 1h 3ms".
        assertEquals("2ds 1h 3ms", TimeUtils.millisToLongDHMS(TimeUtils.ONE_DAY * 2 + TimeUtils.ONE_HOUR + TimeUtils.ONE_MINUTE * 3, true));
    }

    @Test
    public void durationsBelowTheSmallestPeriodAreNow() throws Exception {
        assertEquals("now", TimeUtils.millisToLongDHMS(999));
        // One ms short of an hour, with only days and hours chosen, fills no period, so the result
        // is "now".
        assertEquals("now", TimeUtils.millisToLongDHMS(TimeUtils.ONE_HOUR - 1, new String[]{"d", "h"}, false));
    }

    @Test
    public void chosenPeriodsTakeTheirLabels() throws Exception {
        // With only days chosen, a week and a day give "8d" instead of a week part.
        assertEquals("8d", TimeUtils.millisToLongDHMS(TimeUtils.ONE_WEEK + TimeUtils.ONE_DAY, new String[]{"d"}, false));
        // Labels replace the period letters in order, and an extra label is not used.
        assertEquals("1 day 2 hrs", TimeUtils.millisToLongDHMS(TimeUtils.ONE_DAY + 2 * TimeUtils.ONE_HOUR,
                new String[]{"d", "h"}, new String[]{" day", " hrs", " unused"}, false));
        try {
            // Fewer labels than periods throws an Exception with this message.
            TimeUtils.millisToLongDHMS(TimeUtils.ONE_DAY, new String[]{"d", "h"}, new String[]{"day"}, false);
            fail("fewer labels than periods");
        } catch (Exception expected) {
            assertEquals("Custom Labels for all the periods not Provided", expected.getMessage());
        }
    }
}

/*
 * Checks that DateUtils parses "yyyy-MM-dd HH:mm:ss" into epoch millis, formats millis with a
 * pattern, and words intervals as time ago.
 */
package com.yn.rebate.channel;

import static org.junit.Assert.assertEquals;

import com.torvovex.helper.AppTestCase;

import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilsTest extends AppTestCase {

    @Test
    public void datesParseFormatAndIntervalsReadAsTimeAgo() {
        // GregorianCalendar months count from 0, so this is 2 January, in the default time zone.
        long time = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis();
        assertEquals(Long.valueOf(time), DateUtils.parseDate("2024-01-02 03:04:05"));
        // A string in another pattern gives -1 instead of throwing.
        assertEquals(Long.valueOf(-1), DateUtils.parseDate("2024/01/02"));
        assertEquals("2024-01-02 03:04", DateUtils.formatTime("yyyy-MM-dd HH:mm", time));

        assertEquals("42秒前", DateUtils.formatRelativeTime(42_000));
        // 300,999 ms reads as 5 minutes: the leftover seconds are dropped.
        assertEquals("5分钟前", DateUtils.formatRelativeTime(5 * 60_000 + 999));
        // 3,900,000 ms is 65 minutes, worded as 1 hour 5 minutes.
        assertEquals("1小时5分钟前", DateUtils.formatRelativeTime(3_900_000));
        // 25 hours, over a day, gives an empty string.
        assertEquals("", DateUtils.formatRelativeTime(25 * 3_600_000L));
    }
}

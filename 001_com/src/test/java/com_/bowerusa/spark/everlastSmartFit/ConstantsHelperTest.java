/*
 * Checks ConstantsHelper against fixed dates and values with no Android runtime. It covers
 * stepping dates by mode, finding a week's Sunday and a month's day count, joining low-first bytes
 * into numbers, grouping thousands, and formatting times.
 */
package com_.bowerusa.spark.everlastSmartFit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The date and number rules that the History tab's periods and totals and the records rest on.
 */
public class ConstantsHelperTest {

    @Test
    public void periodsStepAcrossMonthAndYearEnds() {
        // An empty date gives null rather than a date.
        assertNull(ConstantsHelper.controlGetBeforeTheDateByMode("", 3));
        // Mode 1 returns the date unchanged, while mode 2 steps one day back across a leap-year
        // February end.
        assertEquals("2026-12-17", ConstantsHelper.controlGetAfterTheDateByMode("2026-12-17", 1));
        assertEquals("2024-02-29", ConstantsHelper.controlGetBeforeTheDateByMode("2024-03-01", 2));
        // Mode 3 steps whole weeks, across both a month end and a year end.
        assertEquals("2026-02-22", ConstantsHelper.controlGetBeforeTheDateByMode("2026-03-01", 3));
        assertEquals("2027-01-03", ConstantsHelper.controlGetAfterTheDateByMode("2026-12-27", 3));
        // Mode 4 goes to the 1st of the neighbouring month even from mid-month, e.g. the 15th.
        // Mode 5 keeps January 1 of the neighbouring year.
        assertEquals("2025-12-01", ConstantsHelper.controlGetBeforeTheDateByMode("2026-01-15", 4));
        assertEquals("2027-01-01", ConstantsHelper.controlGetAfterTheDateByMode("2026-12-01", 4));
        assertEquals("2025-01-01", ConstantsHelper.controlGetBeforeTheDateByMode("2026-01-01", 5));
        assertEquals("2027-01-01", ConstantsHelper.controlGetAfterTheDateByMode("2026-01-01", 5));
    }

    @Test
    public void aWeekStartsOnSundayAndAMonthHasItsDays() {
        // A Sunday maps to itself, and early days may fall back into the month before, e.g.
        // 2026-12-05 gives 2026-11-29.
        assertEquals("2026-12-13", ConstantsHelper.getSunDay("2026-12-17"));
        assertEquals("2026-12-13", ConstantsHelper.getSunDay("2026-12-13"));
        assertEquals("2026-11-29", ConstantsHelper.getSunDay("2026-12-05"));
        assertEquals("2026-12-10", ConstantsHelper.getSpecifiedDay("2026-12-13", -3));
        assertEquals(29, ConstantsHelper.getTheMonthHaveDay("2024-02-01"));
        assertEquals(31, ConstantsHelper.getTheMonthHaveDay("2026-12-01"));
    }

    @Test
    public void bytesCombineHighLastAndTotalsAreGroupedAndTimesPadded() {
        // The first byte is the lowest: 0x05 + 0x01*256 = 261, and 0x10 + 0x27*256 = 10000.
        assertEquals(261, ConstantsHelper.combine2placesToInt(0x05, 0x01));
        assertEquals(10000, ConstantsHelper.combine4placesToInt(0x10, 0x27, 0x00, 0x00));
        assertEquals("12", ConstantsHelper.addComma("12"));
        assertEquals("123,456", ConstantsHelper.addComma("123456"));
        assertEquals("1,234,567", ConstantsHelper.addComma("1234567"));
        // Quotient and remainder by 60, each padded to two digits, with no cap on the quotient,
        // e.g. 3725 gives 62 and 5.
        assertEquals("00:05", ConstantsHelper.transFormTime(5));
        assertEquals("01:05", ConstantsHelper.transFormTime(65));
        assertEquals("62:05", ConstantsHelper.transFormTime(3725));
    }
}

/*
 * Runs SkipRopeDao against the app's database under Robolectric, with rows written through
 * AppCase.store. It checks lookups by day, by month prefix and by year prefix, the earliest and
 * latest dates, an update in place, and deleting all rows from a full table and from an empty one.
 */
package com_.bowerusa.spark.everlastSmartFit.dao;

import android.content.ContentValues;

import com_.bowerusa.spark.everlastSmartFit.AppCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SkipRopeDaoTest extends AppCase {

    @Test
    public void rowsAreFoundByDateMonthAndYearAndUpdatedInPlace() {
        SkipRopeDao dao = new SkipRopeDao(app);
        store("2026-12-14", 10, 800, 45);
        store("2025-03-02", 5, 50, 4);
        store("2026-11-30", 20, 2100, 130);
        // The earliest and latest dates come out in date order, not in insertion order.
        assertEquals(Arrays.asList("2025-03-02", "2026-12-14"), dao.findEarliestAndLastSkipRopeDay());
        assertEquals(1, dao.findOneMonthSkipRopeByDate("2026-12").size());
        // The prefix 2026- matches the two 2026 rows but not the 2025 one.
        assertEquals(2, dao.findOneYearSkipRopeByDate("2026-").size());
        // A day with no row still returns an object, whose date is null.
        assertNull(dao.findOneSkipRopeByDate("date=?", new String[]{"2026-12-15"}).getDate());
        ContentValues values = new ContentValues();
        values.put("skipCount", 900);
        assertTrue(dao.updateOneSkipRope(values, "date=?", new String[]{"2026-12-14"}));
        assertEquals(900, dao.findOneSkipRopeByDate("date=?", new String[]{"2026-12-14"}).getSkips());
        assertEquals(3, dao.findTotalSkipRopeByDate().size());
    }

    @Test
    public void deletingAllEmptiesTheTableAndAnEmptyTableReportsFalse() {
        SkipRopeDao dao = new SkipRopeDao(app);
        store("2026-12-14", 10, 800, 45);
        assertTrue(dao.deleteAllSkipRopeDate());
        assertEquals(0, dao.findTotalSkipRopeByDate().size());
        // A second delete finds no rows and returns false. The earliest and latest dates then come
        // back as empty strings.
        assertFalse(dao.deleteAllSkipRopeDate());
        assertEquals(Arrays.asList("", ""), dao.findEarliestAndLastSkipRopeDay());
    }
}

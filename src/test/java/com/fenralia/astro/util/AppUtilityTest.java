/*
 * Checks AppUtility's helpers: arithmetic on longitudes in degrees around a circle, ranges that
 * wrap past 0, degree-minute-second formatting, house lookup from twelve cusps, and sorting day
 * reports by rate.
 */
package com.fenralia.astro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenralia.astro.bean.House;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.bean.estimation.RelativeRating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AppUtilityTest {

    @Test
    public void anglesAreTheShorterArcOnTheCircle() {
        // 350 to 10 crosses 0 and gives 20, and 0 to 190 gives 170, the shorter way round.
        assertEquals(20, AppUtility.getAngle(350, 10), 1e-9);
        assertEquals(170, AppUtility.getAngle(0, 190), 1e-9);
        // Normalising brings any value into 0..360: -30 becomes 330 and 720 becomes 0.
        assertEquals(330, AppUtility.normalizeCoordinate(-30), 1e-9);
        assertEquals(0, AppUtility.normalizeCoordinate(720), 1e-9);
    }

    @Test
    public void circularRangeIncludesStartExcludesEndAndWraps() {
        assertTrue(AppUtility.isInCircularRange(10, 10, 50));
        assertFalse(AppUtility.isInCircularRange(50, 10, 50));
        // 330..30 wraps through 0, so 350, 10 and the start 330 are inside, while the end 30 and
        // 40 are outside.
        assertTrue(AppUtility.isInCircularRange(350, 330, 30));
        assertTrue(AppUtility.isInCircularRange(10, 330, 30));
        assertTrue(AppUtility.isInCircularRange(330, 330, 30));
        assertFalse(AppUtility.isInCircularRange(30, 330, 30));
        assertFalse(AppUtility.isInCircularRange(40, 330, 30));

        assertTrue(AppUtility.isRangesIntersect(10, 50, 40, 80));
        assertFalse(AppUtility.isRangesIntersect(10, 50, 60, 80));
        // Ranges intersect across the wrap too: 330..30 overlaps 20..40.
        assertTrue(AppUtility.isRangesIntersect(330, 30, 20, 40));

        // isInRange includes both ends and does not wrap.
        assertTrue(AppUtility.isInRange(10, 10, 20));
        assertTrue(AppUtility.isInRange(20, 10, 20));
        assertFalse(AppUtility.isInRange(20.001, 10, 20));
    }

    @Test
    public void degreesSplitIntoMinutesAndSeconds() {
        // 12 + 3/60 + 45/3600 is exact in binary; 12.5125 comes out as 12'30'44 (truncated float residue)
        assertArrayEquals(new int[] {12, 3, 45}, AppUtility.toDegreeFormat(12.0625));
        // The string form joins degrees, minutes and seconds with apostrophes.
        assertEquals("12'3'45", AppUtility.toDegreeStringFormat(12.0625));
    }

    @Test
    public void housesRunFromCuspToCuspAndTheLastClosesToTheFirst() {
        double[] cusps = new double[12];
        for (int i = 0; i < cusps.length; i++) {
            // The cusps are 300, 330, 0, 30 and so on up to 270, so house 1 starts at 300 and the
            // list crosses 0 after house 2.
            cusps[i] = (300 + 30 * i) % 360;
        }
        List<House> houses = AppUtility.createHouses(cusps);
        // House 12 runs from 270 to house 1's cusp at 300, closing the circle.
        assertEquals(300, houses.get(11).getEndLongitude(), 0);

        assertEquals(House.Name.HOUSE_1, AppUtility.getHouseForLongitude(300, houses).getHouseName());
        // 345 lies in house 2 (330..0), 0 starts house 3, 90 starts house 6, and 285 lies in house
        // 12.
        assertEquals(House.Name.HOUSE_2, AppUtility.getHouseForLongitude(345, houses).getHouseName());
        assertEquals(House.Name.HOUSE_3, AppUtility.getHouseForLongitude(0, houses).getHouseName());
        assertEquals(House.Name.HOUSE_6, AppUtility.getHouseForLongitude(90, houses).getHouseName());
        assertEquals(House.Name.HOUSE_12, AppUtility.getHouseForLongitude(285, houses).getHouseName());
    }

    @Test
    public void reportsSortByRateDescendingAndKeepTheOrderOfEqualRates() {
        List<DayEstimationReport> reports = new ArrayList<>();
        int[] rates = {1, 5, 1, -3, 5};
        for (int i = 0; i < rates.length; i++) {
            // Each report's criterion id is its index, so the sorted ids show the order.
            reports.add(new DayEstimationReport(i, null, RelativeRating.NEUTRAL, rates[i]));
        }

        AppUtility.sortReportsByRatingDesc(reports);

        List<Integer> ids = new ArrayList<>();
        for (DayEstimationReport report : reports) {
            ids.add(report.getCriterionId());
        }
        // The 5s (ids 1 and 4) come first, then the 1s (ids 0 and 2), then -3 (id 3); equal rates
        // keep their input order.
        assertEquals(Arrays.asList(1, 4, 0, 2, 3), ids);
    }
}

/*
 * Provides angle arithmetic, degree formatting, house lookup, and calendar and sorting helpers for
 * chart calculations. Longitudes are degrees on a 0–360 circle. createHouses turns cusp longitudes
 * into consecutive houses, and the lookup methods find a house by testing each one with
 * isInCircularRange, which handles houses that wrap past 0. All methods are static and keep no
 * state.
 */
package com.fenralia.astro.util;

import com.fenralia.astro.bean.House;
import com.fenralia.astro.bean.Planet;
import com.fenralia.astro.bean.estimation.DayEstimationReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUtility {
    /**
     * Returns the shorter arc between two longitudes, in 0 to 180: for 350 and 10 the difference
     * 340 becomes 360 - 340 = 20.
     */
    public static double getAngle(double coordinate1, double coordinate2) {
        double difference = Math.abs(coordinate2 - coordinate1);
        double angle = normalizeCoordinate(difference);
        return (angle > 180) ? (360 - angle) : angle;
    }
    
    /**
     * Adds or subtracts whole turns until the value lies in [0, 360), so -30 becomes 330 and 720
     * becomes 0.
     */
    public static double normalizeCoordinate(double coordinate) {
        while (coordinate >= 360) {
            coordinate -= 360;
        }
        while (coordinate < 0) {
            coordinate += 360;
        }
        
        return coordinate;
    }
    
    public static boolean isRangesIntersect( double r1start, double r1end, double r2start, double r2end ) {
        return isInCircularRange(r1start, r2start, r2end) || isInCircularRange(r2start, r1start, r1end);
    }
    
    /**
     * Plain range check with both edges inclusive and no wrapping at 360.
     */
    public static boolean isInRange(double value, double lowEdge, double highEdge) {
        return value >= lowEdge && value <= highEdge;
    }
    
    public static int[] toDegreeFormat(double decimalDegree) {
        return toDegreeFormat(decimalDegree, 3);
    }
    
    public static String toDegreeStringFormat(double decimalDegree) {
        return toDegreeStringFormat(decimalDegree, 3);
    }
    
    /**
     * Each entry takes the integer part and carries the remainder times 60 into the next: 12.5125
     * gives 12, then 0.5125 * 60 = 30.75 gives 30, then 0.75 * 60 = 45, so the result is [12, 30,
     * 45].
     */
    public static int[] toDegreeFormat(double decimalDegree, int precision) {
        // A precision of zero or less falls back to three parts: degrees, minutes and seconds.
        int[] degree = new int[ precision <= 0 ? 3 : precision ];
        for(int i = 0; i < degree.length; i++) {
            degree[i] = (int)decimalDegree;
            // The int cast truncates toward zero, so negative input gives negative parts, as -12.5
            // gives [-12, -30, 0].
            decimalDegree = (decimalDegree - degree[i]) * 60;
        }
        return degree;
    }
    
    public static String toDegreeStringFormat(double decimalDegree, int precision) {
        int[] degree = toDegreeFormat(decimalDegree, precision);
        StringBuilder degreeStringFormat = new StringBuilder();
        for(int i = 0; i < degree.length; i++) {
            degreeStringFormat.append(Integer.toString(degree[i]));
            degreeStringFormat.append("'");
        }
        // Each part is followed by an apostrophe and the last one is cut off, so [12, 30, 45]
        // becomes 12'30'45.
        return degreeStringFormat.substring(0, degreeStringFormat.length() - 1);
    }
    
    /**
     * Each house runs from its cusp to the next one, and the last house closes back to the first
     * cusp. There must be no more cusps than House.Name values, otherwise houseNames[i] throws.
     */
    public static List<House> createHouses(double[] cusps) {
        List<House> houses = new ArrayList<House>(cusps.length);
        House.Name[] houseNames = House.Name.values();
        int numberOfHouses = cusps.length;
        for(int i = 0; i < numberOfHouses; i++) {
            double startLongitude = cusps[i];
            double endLongitude = (i != numberOfHouses - 1) ? cusps[i + 1] : cusps[0];
            houses.add(new House(houseNames[i], startLongitude, endLongitude));
        }
        return houses;
    }
    
    public static House getHouseForPlanet(Planet planet, List<House> houses) {
        double planetLongitude = planet.getLongitude();
        return AppUtility.getHouseForLongitude(planetLongitude, houses);
    }
    
    /**
     * Returns the first house in list order that contains the longitude, or null when none does.
     */
    public static House getHouseForLongitude(double longitude, List<House> houses) {
        for(House house : houses) {
            if(isInCircularRange(longitude, house.getStartLongitude(), house.getEndLongitude())) {
                return house;
            }
        }
        return null;
    }
    
    /**
     * Starts are inclusive and ends are exclusive, so a longitude exactly on a cusp belongs to the
     * house that starts there.
     */
    public static boolean isInCircularRange(double value, double startRangeEdge, double endRangeEdge) {
        // range wraps around 0/360 degrees
        if(startRangeEdge > endRangeEdge) {
            // For a wrapping range such as 330 to 30, this reduces to value >= start or value <
            // end, so both 350 and 10 match.
            return (value >= startRangeEdge && value > endRangeEdge)
                    || (value <= startRangeEdge && value < endRangeEdge);
        }
        return (value >= startRangeEdge) && (value < endRangeEdge);
    }
    
    public static boolean isDaylightPlanet(Planet planet, List<House> houses) {
        double planetLongitude = planet.getLongitude();
        return isDaylightPlanet(planetLongitude, houses);
    }
    
    /**
     * Requires some house to contain the longitude, because a null lookup result makes
     * getHouseName throw.
     */
    public static boolean isDaylightPlanet(double longitude, List<House> houses) {
        House planetHouse = AppUtility.getHouseForLongitude(longitude, houses);
        return planetHouse.getHouseName().toInt() >= 6;
    }
    
    public static boolean isHouseContainsLongitude(House house, double longitude) {
        return isInCircularRange(longitude, house.getStartLongitude(), house.getEndLongitude());
    }
    
    public static Calendar getCalendarWithoutTime(Calendar calendar) {
        // Works on a clone, so the caller's calendar keeps its time fields.
        Calendar calendarWithoutTime = (Calendar)calendar.clone();
        calendarWithoutTime.set(Calendar.HOUR_OF_DAY, 0);
        calendarWithoutTime.set(Calendar.MINUTE, 0);
        calendarWithoutTime.set(Calendar.SECOND, 0);
        calendarWithoutTime.set(Calendar.MILLISECOND, 0);
        return calendarWithoutTime;
    }
    
    public static Planet.Direction toPlanetDirection(double speed) {
        if (speed > 0) {
            return Planet.Direction.DIRECT;
        } else if (speed < 0) {
            return Planet.Direction.RETRO;
        }
        // Zero speed, and also NaN, for which both comparisons are false, counts as STATIC.
        return Planet.Direction.STATIC;
    }
    
    /**
     * Sorts the list in place, highest total rate first.
     */
    public static void sortReportsByRatingDesc(List<DayEstimationReport> reports) {
        Collections.sort(reports, new Comparator<DayEstimationReport>()
        {
            public int compare(DayEstimationReport r1, DayEstimationReport r2)
            {
                if(r1.getTotalRate() == r2.getTotalRate()) {
                    return 0;
                }
                // Returning -1 for the larger rate puts it first. Collections.sort is stable, so
                // reports with equal rates keep their original relative order.
                return (r1.getTotalRate() > r2.getTotalRate()) ? -1 : 1;
            }
        });
    }
}

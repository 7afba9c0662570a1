/*
 * Checks FiledatUtils and FiledatAstroMapBuilder, which build planet longitudes from fixed-step
 * ephemeris records. The tests cover rounding a moment to the record step, the offset of a record
 * past a yearly header, built maps against reference longitudes, zone handling and the supported
 * year range. Every date is built in UTC by utc().
 */
package com.fenralia.astro.engine.astromap.filedat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenralia.astro.bean.Planet;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class FiledatTest {

    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar;
    }

    private static void assertRounded(Calendar expected, Calendar date, int stepInHours) {
        // Compares instants through getTime, so the zone of the returned calendar does not matter.
        assertEquals(expected.getTime(), FiledatUtils.roundToXHours(date, stepInHours).getTime());
    }

    @Test
    public void roundsToTheNearestStepCrossingDayAndYear() {
        Calendar halfPast = utc(2020, 6, 1, 10, 30);
        halfPast.set(Calendar.SECOND, 59);
        // 10:30:59 rounds up to 11:00, while 10:29 on the next line rounds down.
        assertRounded(utc(2020, 6, 1, 11, 0), halfPast, 1);
        assertEquals("the caller's date is left alone", 30, halfPast.get(Calendar.MINUTE));
        assertRounded(utc(2020, 6, 1, 10, 0), utc(2020, 6, 1, 10, 29), 1);
        // 23:30 on 31 December rounds into the next year.
        assertRounded(utc(2020, 1, 1, 0, 0), utc(2019, 12, 31, 23, 30), 1);

        // With a 12-hour step, 17:20 is nearer 12:00 than 24:00.
        assertRounded(utc(2020, 6, 1, 12, 0), utc(2020, 6, 1, 17, 20), 12);

        // With a 24-hour step, 12:00 exactly midway goes down to that day's 00:00, while 13:00
        // goes up to the next day.
        assertRounded(utc(2020, 6, 1, 0, 0), utc(2020, 6, 1, 12, 0), 24);
        assertRounded(utc(2020, 6, 2, 0, 0), utc(2020, 6, 1, 13, 0), 24);
    }

    @Test
    public void offsetIsTheHeaderPlusWholeRecordsSinceTheStartOfTheYear() {
        assertEquals(25, FiledatUtils.getFiledatMoonHeader(2000).length());
        assertEquals(47, FiledatUtils.getFiledatFastPlanetsHeader(2000).length());
        assertEquals(143, FiledatUtils.getFiledatSlowPlanetsHeader(2000).length());

        // The expected offset is the 47-character header plus three whole records of 21 characters
        // each, for noon on 2 January.
        assertEquals(47 + 3 * 21, FiledatUtils.calculateOffsetToData(utc(2000, 1, 2, 12, 0),
                FiledatUtils.FAST_PLANET_STEP_IN_HOURS, 47, FiledatUtils.FAST_PLANETS.size()));
    }

    @Test
    public void builtMapMatchesTheEphemeris() {
        // J2000.0; Swiss Ephemeris values (Sun also by Meeus' low-precision formula: 280.37)
        List<Planet> planets = new FiledatAstroMapBuilder().createAstroMap("T", utc(2000, 1, 1, 12, 0), null).getPlanets();

        assertEquals(280.369, planets.get(Planet.Name.SUN.toInt()).getLongitude(), 0.05);
        assertEquals(223.324, planets.get(Planet.Name.MOON.toInt()).getLongitude(), 0.05);
        // slow planets are stored daily: 12:00 goes down to 00:00 (Vesta moves 0.52 degrees a day)
        assertEquals(245.712, planets.get(Planet.Name.VESTA.toInt()).getLongitude(), 0.05);
        // The planet at VESTA.toInt() is VESTA, so the list is ordered by toInt.
        assertEquals(Planet.Name.VESTA, planets.get(Planet.Name.VESTA.toInt()).getPlanetName());
    }

    @Test
    public void aMomentIsReadInUtcWhateverItsZone() {
        // 00:15 on 1 January in Paris is still 31 December 1999 in UTC
        Calendar paris = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        paris.clear();
        paris.set(2000, 0, 1, 0, 15);
        // Both maps must give exactly equal longitudes, with zero tolerance.
        List<Planet> local = new FiledatAstroMapBuilder().createAstroMap("T", paris, null).getPlanets();
        List<Planet> utc = new FiledatAstroMapBuilder().createAstroMap("T", utc(1999, 12, 31, 23, 15), null).getPlanets();

        for (Planet.Name name : new Planet.Name[] {Planet.Name.MOON, Planet.Name.SUN, Planet.Name.VESTA}) {
            assertEquals(name.name(), utc.get(name.toInt()).getLongitude(), local.get(name.toInt()).getLongitude(), 0);
        }
    }

    @Test
    public void yearsOutsideTheSettingsRangeAreRejected() {
        // the last case is 2050 but its moon step rounds into 2051
        for (Calendar date : new Calendar[] {utc(1919, 6, 1, 12, 0), utc(2051, 6, 1, 12, 0), utc(2050, 12, 31, 23, 40)}) {
            try {
                // Each date must throw IllegalArgumentException. 1919 and 2051 lie outside the
                // 1920..2050 range that the settings test expects.
                new FiledatAstroMapBuilder().createAstroMap("T", date, null);
                fail("accepted " + date.getTime());
            } catch (IllegalArgumentException expected) {
                // out of range
            }
        }
    }
}

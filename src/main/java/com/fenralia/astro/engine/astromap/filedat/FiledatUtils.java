/*
 * Describes the layout of the per-year .dat files and helps locate a record in them. Each file
 * lives at transits/<year>/<name> and starts with a text header made of the format version, a
 * four-digit year, the step and the planet list, ending in the '#' marker. After the header comes
 * one record per step from the start of the year, each one a marker byte followed by a float and a
 * direction byte per planet. roundToXHours moves a moment onto a step, and calculateOffsetToData
 * turns that step into the byte position that FiledatAstroMapBuilder skips to.
 */
package com.fenralia.astro.engine.astromap.filedat;

import com.fenralia.astro.bean.Planet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Filedat astromap builder support utilities
 */
public class FiledatUtils {
    private FiledatUtils() {
    }

    public static final int BASE_STEP_IN_HOURS = 1;

    /**
     * float 4 bytes
     */
    public static final int FLOAT_LENGTH = 4;

    /**
     * byte 1 byte
     */
    public static final int BYTE_LENGTH = 1;

    /*
        FILE FORMAT VERSION
     */
    public static final String FILE_VERSION = "v001";

    /**
     * marker for start data #
     */
    public static final String START_DATA_MARKER = "#";

    /*
        DATA FILES BASE PATH
     */
    public static final String DATA_FILES_BASE_PATH = "transits";

    /*
        MOON
     */
    public static final int MOON_STEP_IN_HOURS = 1;
    public static final String FILE_MOON = "moon.dat";
    /**
     * A single planet gives records of 1 × 5 + 1 = 6 bytes.
     */
    public static final List<String> MOONS = Arrays.asList(
            Planet.Name.MOON.name()
    );
    /**
     * With a four-digit year the moon header is 25 characters long, which is also the offset of
     * its first record.
     */
    public static final String MOON_HEADER_TEMPLATE = FILE_VERSION + ";%04d;" + MOON_STEP_IN_HOURS + " hours;" + MOONS.toString() + START_DATA_MARKER;

    /*
        FAST PLANETS
     */
    public static final int FAST_PLANET_STEP_IN_HOURS = 12;
    public static final String FILE_FAST_PLANETS = "fastTransits.dat";
    /**
     * Four planets give records of 4 × 5 + 1 = 21 bytes; the list order fixes both the header text
     * and the order of values in each record.
     */
    public static final List<String> FAST_PLANETS = Arrays.asList(
            Planet.Name.SUN.name(),
            Planet.Name.MERCURY.name(),
            Planet.Name.VENUS.name(),
            Planet.Name.MARS.name()
    );
    public static final String FAST_PLANETS_HEADER_TEMPLATE = FILE_VERSION + ";%04d;" + FAST_PLANET_STEP_IN_HOURS + " hours;" + FAST_PLANETS.toString() + START_DATA_MARKER;

    /*
        SLOW PLANETS
     */
    public static final int SLOW_PLANET_STEP_IN_HOURS = 24;
    public static final String FILE_SLOW_PLANETS = "slowTransits.dat";
    /**
     * Thirteen planets give records of 13 × 5 + 1 = 66 bytes; reordering this list changes how
     * existing files are read.
     */
    public static final List<String> SLOW_PLANETS = Arrays.asList(
            Planet.Name.JUPITER.name(),
            Planet.Name.SATURN.name(),
            Planet.Name.URANIUS.name(),
            Planet.Name.NEPTUNE.name(),
            Planet.Name.PLUTO.name(),
            Planet.Name.CHIRON.name(),
            Planet.Name.PROSERPINA.name(),
            Planet.Name.UPPER_NODE.name(),
            Planet.Name.LOWER_NODE.name(),
            Planet.Name.WHITE_MOON.name(),
            Planet.Name.BLACK_MOON.name(),
            Planet.Name.JUNO.name(),
            Planet.Name.VESTA.name()

    );
    public static final String SLOW_PLANETS_HEADER_TEMPLATE = FILE_VERSION + ";%04d;" + SLOW_PLANET_STEP_IN_HOURS + " hours;" + SLOW_PLANETS.toString() + START_DATA_MARKER;

    /**
     * @param year year for moon data
     * @return path to moon dat file
     */
    public static String getPathToMoonDatFile(int year) {
        return getPathToDatFile(year, FILE_MOON);
    }

    /**
     * @param year year for fast planet data
     * @return path to planet dat file
     */
    public static String getPathToFastPlanetsDatFile(int year) {
        return getPathToDatFile(year, FILE_FAST_PLANETS);
    }

    /**
     * @param year year for slow planet data
     * @return path to planet dat file
     */
    public static String getPathToSlowPlanetsDatFile(int year) {
        return getPathToDatFile(year, FILE_SLOW_PLANETS);
    }

    /**
     * @param year     year of data
     * @param fileName name of *.dat file
     * @return path to *.dat file in standard format
     */
    public static String getPathToDatFile(int year, String fileName) {
        // Produces a classpath-relative path such as transits/<year>/moon.dat.
        return String.format("%s/%d/%s", DATA_FILES_BASE_PATH, year, fileName);
    }

    public static String getFiledatMoonHeader(int year) {
        return String.format(MOON_HEADER_TEMPLATE, year);
    }

    public static String getFiledatFastPlanetsHeader(int year) {
        return String.format(FAST_PLANETS_HEADER_TEMPLATE, year);
    }

    public static String getFiledatSlowPlanetsHeader(int year) {
        return String.format(SLOW_PLANETS_HEADER_TEMPLATE, year);
    }

    /**
     * Rounds calendar field to nearest value in hours
     *
     * @param date        date to process
     * @param stepInHours step in hours
     * @return rounded date
     */
    public static Calendar roundToXHours(Calendar date, int stepInHours) {
        // Works on a clone, so the caller's Calendar is left unchanged.
        Calendar rounded = (Calendar) date.clone();
        rounded.set(Calendar.MILLISECOND, 0);
        rounded.set(Calendar.SECOND, 0);
        // Rounds to the nearest whole hour first; add rolls the day, month and year over when
        // needed.
        if (rounded.get(Calendar.MINUTE) >= 30) {
            rounded.add(Calendar.HOUR_OF_DAY, 1);
        }
        rounded.set(Calendar.MINUTE, 0);

        int hour = rounded.get(Calendar.HOUR_OF_DAY);
        // The hour is read in the calendar's own time zone (UTC when FiledatAstroMapBuilder calls),
        // so steps are counted from midnight in that zone.
        int delta = hour % stepInHours;
        if (delta == 0) {
            return rounded;
        }
        // A tie rounds down; with a 24-hour step, 12:00 gives delta 12, which is not above 12, so
        // the result is 00:00 of the same day. A 1-hour step always returns above with delta 0.
        if (delta > stepInHours / 2) {
            // round up to next step
            rounded.add(Calendar.HOUR_OF_DAY, stepInHours - delta);
        } else {
            // round down to previous step
            rounded.add(Calendar.HOUR_OF_DAY, -delta);
        }
        return rounded;
    }

    /**
     * calculates offset to required data
     *
     * @param targetDate       target date; its time must be equal to one of the available steps
     * @param stepInHours      step in hours
     * @param headerLength     length of the header, the offset of the first record
     * @param planetsCount     count of planets stored per record
     * @return offset to data
     */
    public static long calculateOffsetToData(Calendar targetDate, int stepInHours, int headerLength, int planetsCount) {
        int startYear = targetDate.get(Calendar.YEAR);
        // The start of the year is midnight of January 1 in UTC.
        Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        startCalendar.clear();
        startCalendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);

        long startOffset = targetDate.getTimeInMillis() - startCalendar.getTimeInMillis();
        // transforming offset in milliseconds into offset in steps
        startOffset /= (1000 * 60 * 60);
        startOffset /= stepInHours;
        // Example for the fast planets at 36 hours after the start of the year: 36 / 12 = 3 steps,
        // and the header is 47 characters, so the offset is 47 + 3 × 21 = 110.
        return headerLength + startOffset * (planetsCount * (FLOAT_LENGTH + BYTE_LENGTH) + BYTE_LENGTH);
    }
}

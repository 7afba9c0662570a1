/*
 * Builds an AstroMap from precomputed planet positions that are read from per-year classpath .dat
 * files. The requested moment is taken in UTC, the zone the files count their steps from, and
 * rounded separately to each file's grid of 1, 12 or 24 hours.
 * FiledatUtils turns the rounded moment into a byte offset, and each record supplies a longitude
 * float and a direction byte per planet. Results go into an array indexed by Planet.Name.toInt.
 * The year is checked against ResourceManager's range both before and after rounding, because
 * rounding can move the moment into the next year.
 */
package com.fenralia.astro.engine.astromap.filedat;

import com.fenralia.astro.bean.AstroMap;
import com.fenralia.astro.bean.GeocentricPosition;
import com.fenralia.astro.bean.House;
import com.fenralia.astro.bean.Planet;
import com.fenralia.astro.engine.astromap.AstroMapBuilder;
import com.fenralia.astro.engine.settings.ResourceManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Astrological transits builder based on *.dat files
 * Planets position data are stored every 1, 12 and 24 hours for year of data at const positions (classpath transits/YEAR/*.dat)
 */
public class FiledatAstroMapBuilder implements AstroMapBuilder {
    /**
     * Singleton that supplies the allowed year range and opens the classpath data files.
     */
    private ResourceManager rm = ResourceManager.getInstance();

    @Override
    public AstroMap createAstroMap(String name, Calendar date, GeocentricPosition geocentricPosition) {
        // The shorter overload always uses the PLACIDUS house system.
        return createAstroMap(name, date, geocentricPosition, House.HouseSystem.PLACIDUS);
    }

    @Override
    public AstroMap createAstroMap(String name, Calendar date, GeocentricPosition geocentricPosition, House.HouseSystem houseSystem) {
        if (date == null) {
            throw new IllegalArgumentException("Date is not set");
        }
        // Passes an empty list as the last AstroMap argument, so the map is built only from the
        // transit positions.
        return new AstroMap(name, date, houseSystem, geocentricPosition, getTransits(date), Collections.<House>emptyList());
    }

    private List<Planet> getTransits(Calendar localDate) {
        // The same moment in UTC, so that the file's year, the rounding and the offset agree.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.setTimeInMillis(localDate.getTimeInMillis());
        // Checks the unrounded year; each loader checks its rounded year again.
        checkYear(date.get(Calendar.YEAR));
        // One slot per planet name. A name that is in none of the three lists and is not Fortune
        // or Crux stays null.
        Planet[] transits = new Planet[Planet.Name.values().length];
        try {
            // moon, 1 hour step
            loadMoon(date, transits);
            // 12 hours step
            loadFastPlanets(date, transits);
            // 24 hours step
            loadSlowPlanets(date, transits);
        } catch (IOException e) {
            throw new RuntimeException("It is not possible to build astromap for date " + date, e);
        }
        // Fortune is not stored in data files, zero position is used
        transits[Planet.Name.FORTUNE.toInt()] = new Planet(Planet.Name.FORTUNE, 0, Planet.Direction.DIRECT);
        // Crux is not stored in data files, zero position is used
        transits[Planet.Name.CRUX.toInt()] = new Planet(Planet.Name.CRUX, 0, Planet.Direction.DIRECT);

        // Arrays.asList returns a fixed-size list backed by the array, ordered by toInt index.
        return Arrays.asList(transits);
    }

    private void loadMoon(Calendar date, Planet[] transits) throws IOException {
        // Rounding can cross a year boundary; for example, 23:40 on the last day of the year
        // becomes 00:00 of the next year, and that year's file is then read.
        Calendar moonDate = FiledatUtils.roundToXHours(date, FiledatUtils.MOON_STEP_IN_HOURS);
        int year = moonDate.get(Calendar.YEAR);
        checkYear(year);
        String filePath = FiledatUtils.getPathToMoonDatFile(year);
        // The header length is the byte offset of the first record; it assumes the header text is
        // one byte per character.
        int headerLen = FiledatUtils.getFiledatMoonHeader(year).length();
        loadPlanets(moonDate, transits, filePath, FiledatUtils.MOONS, FiledatUtils.MOON_STEP_IN_HOURS, headerLen);
    }

    private void loadFastPlanets(Calendar date, Planet[] transits) throws IOException {
        // With a 12-hour step, 17:20 becomes 17:00, and delta 5 is not above 6, so the moment goes
        // down to 12:00.
        Calendar fastDate = FiledatUtils.roundToXHours(date, FiledatUtils.FAST_PLANET_STEP_IN_HOURS);
        int year = fastDate.get(Calendar.YEAR);
        checkYear(year);
        String filePath = FiledatUtils.getPathToFastPlanetsDatFile(year);
        int headerLen = FiledatUtils.getFiledatFastPlanetsHeader(year).length();
        loadPlanets(fastDate, transits, filePath, FiledatUtils.FAST_PLANETS, FiledatUtils.FAST_PLANET_STEP_IN_HOURS, headerLen);
    }

    private void loadSlowPlanets(Calendar date, Planet[] transits) throws IOException {
        // With a 24-hour step, 13:00 gives delta 13, which is above 12, so the moment moves to
        // 00:00 of the next day.
        Calendar slowDate = FiledatUtils.roundToXHours(date, FiledatUtils.SLOW_PLANET_STEP_IN_HOURS);
        int year = slowDate.get(Calendar.YEAR);
        checkYear(year);
        String filePath = FiledatUtils.getPathToSlowPlanetsDatFile(year);
        int headerLen = FiledatUtils.getFiledatSlowPlanetsHeader(year).length();
        loadPlanets(slowDate, transits, filePath, FiledatUtils.SLOW_PLANETS, FiledatUtils.SLOW_PLANET_STEP_IN_HOURS, headerLen);
    }

    private void loadPlanets(Calendar date, Planet[] transits, String filePath, List<String> planetsToLoad, int stepInHours, int headerLen) throws IOException {
        try (DataInputStream dataInputStream = new DataInputStream(ResourceManager.getStreamForClassPathResource(filePath))) {
            // The computed offset lands on the start-of-record marker byte of the wanted step.
            dataInputStream.skip(FiledatUtils.calculateOffsetToData(date, stepInHours, headerLen, planetsToLoad.size()));

            // data part starts with START_DATA_MARKER='#'
            byte b = dataInputStream.readByte();
            // Every record starts with the marker, so a mismatch here means the offset and the
            // file layout disagree.
            if (FiledatUtils.START_DATA_MARKER.getBytes()[0] != b) {
                throw new IllegalArgumentException("Illegal data file format- " + filePath);
            }
            // The list order must equal the order in the record: for each planet, a 4-byte
            // big-endian float and then a 1-byte direction.
            for (String planetName : planetsToLoad) {
                Planet.Name planet = Planet.Name.valueOf(planetName);
                transits[planet.toInt()] = new Planet(
                        planet,
                        dataInputStream.readFloat(),
                        Planet.Direction.fromInt(
                                dataInputStream.readByte()));
            }
        }
    }

    private void checkYear(int year) {
        // Both bounds are inclusive.
        if (rm.getMinYear() > year || year > rm.getMaxYear()) {
            throw new IllegalArgumentException(
                    String.format("Requested year [%d] is out of allowed range [%d...%d]",
                            year, rm.getMinYear(), rm.getMaxYear()));
        }
    }
}

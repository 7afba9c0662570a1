/*
 * Checks DayEstimationReportCacheJson, which keeps day reports as JSON under a base folder.
 * Reports are keyed by criterion id, natal moment and transit day, and sit in a folder for the
 * cache's version. Each report comes from a real DayAnalyzer fed a criterion that Gson reads the
 * same way the app does. The tests cover lookup by key, deletion of earlier transit days, and a
 * newer version replacing the other versions' folders.
 */
package com.fenralia.astro.engine.analyser.cache;

import static org.junit.Assert.*;

import com.fenralia.astro.bean.AstroMap;
import com.fenralia.astro.bean.Planet;
import com.fenralia.astro.bean.estimation.Criterion;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.bean.estimation.RelativeRating;
import com.fenralia.astro.engine.analyser.DayAnalyzer;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DayEstimationReportCacheJsonTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One fixed natal moment for every report, so only the criterion id and the transit day vary
     * the key.
     */
    private static final Calendar NATAL = utc(1980, 5, 15, 14);

    private String base;
    private DayAnalyzer analyzer;

    @Before
    public void setUp() throws Exception {
        base = tmp.newFolder("cache").getAbsolutePath();
        analyzer = new DayAnalyzer(tmp.newFolder("analyzer"), 1, false);
    }

    private static Calendar utc(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        // Calendar months are zero-based, so utc(1980, 5, 15, 14) means 15 May.
        calendar.set(year, month - 1, day, hour, 0);
        return calendar;
    }

    private static Calendar transitDay(int dayOfMarch) {
        return utc(2030, 3, dayOfMarch, 12);
    }

    /** Criterion 3, as the app reads criteria: the transit Sun on the special degree scores 7, GOOD by fallback. */
    private DayEstimationReport report(int dayOfMarch) {
        // The keys are unquoted, which Gson's lenient parsing accepts. The SUN point carries only
        // a name, and the one degree at 100 has defaultFactor 7, which lies outside BAD's only
        // band of -10..-5.
        Criterion criterion = new Gson().fromJson("{planetPointsGroups:[{natalPlanets:[],transitPlanets:[{name:SUN}]}],"
                + "aspects:[],specialDegrees:[{name:Degree,coordinate:{nominal:100},defaultFactor:7}],"
                + "relativeRatingMapping:[{relativeRating:BAD,lowerLimit:-10,upperLimit:-5}]}", Criterion.class);
        // The natal map is empty, so the transit Sun on the degree is the only scored factor.
        AstroMap natal = new AstroMap("NATAL", NATAL, Collections.<Planet>emptyList());
        AstroMap transit = new AstroMap("TRANSIT", transitDay(dayOfMarch),
                Arrays.asList(new Planet(Planet.Name.SUN, 100, Planet.Direction.DIRECT)));
        return analyzer.analyze(3, criterion, natal, transit);
    }

    @Test
    public void storedReportIsReadBackAndOtherKeysMiss() {
        DayEstimationReportCacheJson cache = new DayEstimationReportCacheJson(base, 1);
        cache.addReport(report(10));

        // Looked up with the same criterion id, natal moment and transit day the report was made
        // with.
        DayEstimationReport read = cache.getReport(3, NATAL, transitDay(10));

        assertEquals(3, read.getCriterionId());
        assertEquals(7, read.getTotalRate());
        assertEquals(RelativeRating.GOOD, read.getRelativeRating());
        assertEquals("2030-03-10 12:00", String.format("%tF %<tR", read.getDay()));
        assertEquals(Planet.Name.SUN, read.getAnalyzingDescriptors().get(0).getTransitPlanet());

        // Changing any one part of the key misses: criterion 4, the 11th, or a natal moment a day
        // later.
        assertNull(cache.getReport(4, NATAL, transitDay(10)));
        assertNull(cache.getReport(3, NATAL, transitDay(11)));
        assertNull(cache.getReport(3, utc(1980, 5, 16, 14), transitDay(10)));
    }

    @Test
    public void deletesReportsOfEarlierTransitDaysOnly() {
        DayEstimationReportCacheJson cache = new DayEstimationReportCacheJson(base, 1);
        for (int day = 9; day <= 11; day++) {
            cache.addReport(report(day));
        }
        // the transit days are read back from the file names in the default zone
        Calendar tenthAfternoon = Calendar.getInstance(TimeZone.getDefault());
        tenthAfternoon.clear();
        tenthAfternoon.set(2030, Calendar.MARCH, 10, 15, 30);

        // The 10th's file day reads back as midnight, which is earlier than 15:30 that day, yet
        // its report stays. So the cut is by calendar day and removes only the 9th.
        cache.deleteReportsBeforeDay(tenthAfternoon);

        assertNull(cache.getReport(3, NATAL, transitDay(9)));
        assertNotNull(cache.getReport(3, NATAL, transitDay(10)));
        assertNotNull(cache.getReport(3, NATAL, transitDay(11)));
    }

    @Test
    public void cacheOfAnotherVersionDropsTheOtherVersionFoldersAndKeepsItsOwn() {
        // After the version 2 cache has written its report, version 1's folder must be gone.
        new DayEstimationReportCacheJson(base, 1).addReport(report(10));
        new DayEstimationReportCacheJson(base, 2).addReport(report(10));

        assertFalse(new File(base, "v0001").exists());
        // A fresh version 2 instance still finds the report, so its own folder is kept.
        assertNotNull(new DayEstimationReportCacheJson(base, 2).getReport(3, NATAL, transitDay(10)));
    }
}

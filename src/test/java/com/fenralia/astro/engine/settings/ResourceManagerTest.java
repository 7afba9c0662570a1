/*
 * Checks ResourceManager: building a day-report file name from criterion, transit day and natal
 * moment and parsing the day back, the error for a missing criterion resource, and the settings
 * values its singleton returns.
 */
package com.fenralia.astro.engine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class ResourceManagerTest {

    private static Calendar date(String zone, int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar;
    }

    @Test
    public void reportFileNameCarriesTheDaysAndTheNatalOffsetAndGivesTheTransitDayBack() {
        Calendar transit = date("UTC", 2024, 3, 5, 12, 0);

        // Criterion 7 pads to Q007 and days print as dd-MM-yyyy. The natal 14:30 shows as 1400, so
        // its minutes are not kept, and the GMT+05:30 zone shows as +05.
        String name = ResourceManager.getDayEstimationReportFileName(7, transit, date("GMT+05:30", 1980, 5, 15, 14, 30));
        assertEquals("der_Q007_T05-03-2024_N15-05-1980_1400_+05.json", name);
        // the offset at the natal instant, so summer time counts
        assertEquals("der_Q007_T05-03-2024_N15-05-1980_1400_+02.json",
                ResourceManager.getDayEstimationReportFileName(7, transit, date("Europe/Paris", 1980, 5, 15, 14, 30)));

        Calendar transitDay = ResourceManager.extractTransitDateFromDayEstimationReportFileName(name);
        // The transit day comes back as midnight in the default zone, not as the noon UTC it was
        // named from.
        assertEquals(date(TimeZone.getDefault().getID(), 2024, 3, 5, 0, 0).getTime(), transitDay.getTime());
    }

    @Test
    public void missingCriterionFailsNamingItsResource() {
        try {
            ResourceManager.loadEstimationCriterion(999);
            fail("no criterion 999");
        } catch (RuntimeException e) {
            // The message must name the missing resource path so the failure can be traced.
            assertTrue(e.getMessage(), e.getMessage().contains("estimations/criterion_999.bin"));
        }
    }

    @Test
    public void settingsComeFromGlobalSettingsJson() {
        ResourceManager settings = ResourceManager.getInstance();
        assertEquals(1920, settings.getMinYear());
        assertEquals(2050, settings.getMaxYear());
        assertEquals("cache/reports", settings.getCacheFolderForReports());
        assertEquals(1, settings.getVersion());
        assertFalse(settings.getDumpDayEstimationReport());
        // getInstance returns the same object on each call.
        assertSame(settings, ResourceManager.getInstance());
    }
}

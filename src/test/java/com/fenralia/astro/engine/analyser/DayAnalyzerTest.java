/*
 * Checks how DayAnalyzer rates days. One test runs a date range against the report cache on disk.
 * The others analyse one day with a Criterion and two AstroMaps built here, then check the total
 * rate, the relative rating and the descriptors. Most single-day tests go through day(), which
 * keeps one natal and transit layout and varies only the square factor, the degree factor, the
 * aspect-group threshold and the mappings. setUp gives each test a shared analyzer over a fresh
 * temporary folder, while the range test builds its own analyzers.
 */
package com.fenralia.astro.engine.analyser;

import static com.fenralia.astro.bean.Planet.Name.*;
import static com.fenralia.astro.bean.estimation.RelativeRating.*;
import static org.junit.Assert.*;

import com.fenralia.astro.bean.AstroMap;
import com.fenralia.astro.bean.GeocentricPosition;
import com.fenralia.astro.bean.Planet;
import com.fenralia.astro.bean.conf.Aspect;
import com.fenralia.astro.bean.conf.SpecialCombination;
import com.fenralia.astro.bean.conf.SpecialDegree;
import com.fenralia.astro.bean.conf.Value;
import com.fenralia.astro.bean.estimation.AnalyzingDescriptor;
import com.fenralia.astro.bean.estimation.Criterion;
import com.fenralia.astro.bean.estimation.Criterion.RelativeRatingMapping;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.bean.estimation.PlanetPoint;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DayAnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Rate bands used by most tests: -100..-8 is BAD, -7..5 is NEUTRAL and 6..100 is GOOD. The
     * lower limit -100 of BAD also decides whether aspects are scored at all.
     */
    private static final List<RelativeRatingMapping> MAPPINGS = Arrays.asList(
            new RelativeRatingMapping(BAD, -100, -8), new RelativeRatingMapping(NEUTRAL, -7, 5), new RelativeRatingMapping(GOOD, 6, 100));

    private DayAnalyzer analyzer;

    @Before
    public void setUp() throws Exception {
        // The 1 here matches the v0001 cache folder that the range test counts files in.
        analyzer = new DayAnalyzer(tmp.newFolder("rules"), 1, false);
    }

    @Test
    public void ratesEachDayOfTheRangeAndServesRepeatsFromTheCache() throws Exception {
        File folder = tmp.newFolder("reports");
        // Natal moment in Paris; the report file name records the zone offset at this instant.
        Calendar natal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        natal.clear();
        natal.set(1980, Calendar.MAY, 15, 14, 30);
        // The analyzer drops cached days before its own "now" in the default zone, so the range
        // starts today in that zone, at midday as in the app.
        Calendar from = Calendar.getInstance(TimeZone.getDefault());
        from.set(Calendar.HOUR_OF_DAY, 12);
        from.set(Calendar.MINUTE, 0);
        // to is two days after from, so the inclusive range gives three reports and three days of
        // files.
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 2);
        DayAnalyzer dayAnalyzer = new DayAnalyzer(folder, 1, true);

        List<DayEstimationReport> reports = dayAnalyzer.analyze(1, natal, from, to);

        assertEquals(3, reports.size());
        Calendar day = (Calendar) from.clone();
        for (DayEstimationReport report : reports) {
            // Only the yyyy-mm-dd part is compared, so each report must fall on the next
            // consecutive day from from, whatever its time of day.
            assertEquals(String.format("%tF", day), String.format("%tF", report.getDay()));
            assertNotNull(report.getRelativeRating());
            assertNotNull(report.getAnalyzingReport());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // a der_*.json entry and its .txt dump per day
        assertEquals(6, new File(folder, "v0001").list().length);

        // The second run over the same range is answered from the cache. Ratings and totals must
        // match, but the analyzing report is not kept in the JSON.
        List<DayEstimationReport> again = dayAnalyzer.analyze(1, natal, from, to);
        assertEquals(ratings(reports), ratings(again));
        for (DayEstimationReport report : again) assertNull("read back from JSON", report.getAnalyzingReport());

        // A third analyzer with its own empty folder uses the overload that also takes two
        // GeocentricPosition values. The test expects the same ratings and totals as the first
        // run.
        List<DayEstimationReport> withPositions = new DayAnalyzer(tmp.newFolder("other"), 1, false)
                .analyze(1, natal, new GeocentricPosition(48.85, 2.35, 35), from, to, new GeocentricPosition(50.45, 30.52, 180));
        assertEquals(ratings(reports), ratings(withPositions));
    }

    @Test
    public void firstMappingHoldingTheRateWinsAndUnmappedRatesGoBySign() {
        // Square factor 0 and threshold 99 make the total equal to the degree factor. Here -3 lies
        // in both NEUTRAL and BAD, and 3 lies in both NEUTRAL and GOOD; the earlier NEUTRAL band
        // wins each time.
        List<RelativeRatingMapping> overlapping = Arrays.asList(new RelativeRatingMapping(NEUTRAL, -3, 3),
                new RelativeRatingMapping(BAD, -10, -3), new RelativeRatingMapping(GOOD, 3, 10));
        assertEquals(NEUTRAL, day(0, -3, 99, overlapping).getRelativeRating());
        assertEquals(NEUTRAL, day(0, 3, 99, overlapping).getRelativeRating());

        List<RelativeRatingMapping> withGaps = Arrays.asList(new RelativeRatingMapping(BAD, -10, -5),
                new RelativeRatingMapping(NEUTRAL, 1, 10));
        // Band limits are inclusive, so 1 and 10 map to NEUTRAL.
        assertEquals(NEUTRAL, day(0, 1, 99, withGaps).getRelativeRating());
        assertEquals(NEUTRAL, day(0, 10, 99, withGaps).getRelativeRating());
        // A rate that no band holds falls back by sign: -1 goes to BAD and 0 goes to GOOD.
        assertEquals(BAD, day(0, -1, 99, withGaps).getRelativeRating());
        assertEquals(GOOD, day(0, 0, 99, withGaps).getRelativeRating());
    }

    @Test
    public void neutralDayWithEnoughAspectGroupsIsUnpredictableButGoodAndBadStay() {
        // two zero-rate square groups, which still count
        assertEquals(UNPREDICTABLE, day(0, 0, 2, MAPPINGS).getRelativeRating());
        // Three groups are required but only two exist, so the day stays NEUTRAL.
        assertEquals(NEUTRAL, day(0, 0, 3, MAPPINGS).getRelativeRating());
        // Only NEUTRAL turns into UNPREDICTABLE: rate 10 stays GOOD and -9 stays BAD even when the
        // threshold is met.
        assertEquals(GOOD, day(0, 10, 2, MAPPINGS).getRelativeRating());
        assertEquals(BAD, day(0, -9, 2, MAPPINGS).getRelativeRating());
    }

    @Test
    public void aspectsAreScoredOnlyWhenSpecialDegreesStayAboveTheLowerLimitOfBad() {
        // each of the two squares scores 1 + 1
        assertEquals(-100, day(1, -100, 99, MAPPINGS).getTotalRate());
        // At -100 the degree score equals BAD's lower limit, so it stands alone and the squares
        // are skipped. At -99 it is above that limit, so the two squares add 4.
        assertEquals(-99 + 4, day(1, -99, 99, MAPPINGS).getTotalRate());
    }

    @Test
    public void aspectRateCombinesBothSidesWithWeightsPickedByTheNatalFactor() {
        // The default factor is 1, overridden to -1 for JUPITER. With JUPITER on either side, the
        // expected totals are the negated weight sums -(4+3) and -(2+6).
        Aspect square = new Aspect("Square", new Value(90), 1, Collections.singletonMap("JUPITER", -1));
        // natal factor 1 picks the positive weights: 1 * 4 and -1 * 3
        assertEquals(-7, aspectRate(square, new PlanetPoint(SUN, 9, 4), new PlanetPoint(JUPITER, 5, 3)));
        // natal factor -1 picks the negative weights: -1 * 2 and 1 * 6
        assertEquals(-8, aspectRate(square, new PlanetPoint(JUPITER, 2, 8), new PlanetPoint(SUN, 6, 4)));
        // Neither SUN nor MARS is in the factor map, so the default factor 1 gives the plain sum
        // of the weights 4 and 3.
        assertEquals(4 + 3, aspectRate(square, new PlanetPoint(SUN, 9, 4), new PlanetPoint(MARS, 9, 3)));
        // a planet against its own natal position counts half, truncated: -7 / 2
        Aspect opposition = new Aspect("Opposition", new Value(180), -1);
        // Both sides are MARS. Factor -1 takes the weights 3 and 4, which gives the -7 that is
        // then halved.
        assertEquals(-3, aspectRate(opposition, new PlanetPoint(MARS, 3, 1), new PlanetPoint(MARS, 4, 1)));
    }

    @Test
    public void natalLowerNodeIsNotScoredAgainstTransitNodesButNatalUpperNodeIs() {
        Criterion criterion = criterion(allPlanets(), Arrays.asList(new Aspect("Conjunction", new Value(0), 1)),
                Collections.<SpecialDegree>emptyList(), MAPPINGS, 99);

        DayEstimationReport report = analyzer.analyze(1, criterion,
                map("NATAL", LOWER_NODE, 50, UPPER_NODE, 50), map("TRANSIT", LOWER_NODE, 50, UPPER_NODE, 50));

        // All four node pairs meet in conjunction at 50, yet only the two with the natal
        // UPPER_NODE are described, including the UPPER_NODE to UPPER_NODE pair.
        assertEquals(Arrays.asList("Conjunction POSITIVE_ASPECT UPPER_NODE LOWER_NODE",
                "Conjunction POSITIVE_ASPECT UPPER_NODE UPPER_NODE"), describe(report));
    }

    @Test
    public void descriptorsNameTheScoredFactorsAndSkipZeroRates() {
        Aspect sextile = new Aspect("Sextile", new Value(60), 0);
        Criterion criterion = criterion(allPlanets(), Arrays.asList(new Aspect("Square", new Value(90), 1), sextile),
                Arrays.asList(new SpecialDegree("Zero", new Value(100), 0),
                        new SpecialDegree("Degree", new Value(250), -2, Collections.singletonMap("MARS", 3))),
                MAPPINGS, 99);

        DayEstimationReport report = analyzer.analyze(1, criterion,
                map("NATAL", SUN, 10), map("TRANSIT", VENUS, 100, JUPITER, 70, MOON, 250, MARS, 250));

        // The SUN-JUPITER sextile (10 and 70) is still recorded under its aspect, although its
        // factor 0 keeps it out of the descriptors.
        assertEquals(1, report.getAnalyzingReport().getPlanetsByAspect().get(sextile).size());
        // VENUS on the zero-factor degree is left out. Degree descriptors have no natal planet,
        // and the factor's sign sets the type: -2 for MOON gives NEGATIVE_DEGREE and 3 for MARS
        // gives POSITIVE_DEGREE.
        assertEquals(Arrays.asList("Square POSITIVE_ASPECT SUN VENUS", "Degree NEGATIVE_DEGREE null MOON",
                "Degree POSITIVE_DEGREE null MARS"), describe(report));
    }

    /** natal SUN and MOON at 0, transit MARS at 90 (two square groups) and VENUS on the special degree */
    private DayEstimationReport day(int squareFactor, int degreeFactor, int aspectsForUnpredictable,
            List<RelativeRatingMapping> mappings) {
        // aspectsForUnpredictable is the group count at which a NEUTRAL day turns UNPREDICTABLE.
        // The two squares meet a threshold of 2 but not 3.
        Criterion criterion = criterion(allPlanets(), Arrays.asList(new Aspect("Square", new Value(90), squareFactor)),
                Arrays.asList(new SpecialDegree("Degree", new Value(200), degreeFactor)), mappings, aspectsForUnpredictable);
        return analyzer.analyze(1, criterion, map("NATAL", SUN, 0, MOON, 0), map("TRANSIT", MARS, 90, VENUS, 200));
    }

    /**
     * Builds a criterion with a single pair and places the transit planet exactly the aspect's
     * nominal angle past the natal one at 10 (100 for a square, 190 for an opposition). That way
     * only the aspect and the two points' weights set the total.
     */
    private int aspectRate(Aspect aspect, PlanetPoint natal, PlanetPoint transit) {
        Criterion criterion = criterion(group(Arrays.asList(natal), Arrays.asList(transit)), Arrays.asList(aspect),
                Collections.<SpecialDegree>emptyList(), MAPPINGS, 99);
        return analyzer.analyze(1, criterion, map("NATAL", natal.getName(), 10),
                map("TRANSIT", transit.getName(), 10 + aspect.getAngle().getNominal())).getTotalRate();
    }

    private static Criterion criterion(Criterion.PlanetPointsGroup group, List<Aspect> aspects, List<SpecialDegree> specialDegrees,
            List<RelativeRatingMapping> mappings, int aspectsForUnpredictable) {
        // The criterion has one group, no special combinations and "test" for both text fields.
        return new Criterion("test", "test", Arrays.asList(group), aspects, specialDegrees,
                Collections.<SpecialCombination>emptyList(), mappings, aspectsForUnpredictable);
    }

    private static Criterion.PlanetPointsGroup allPlanets() {
        List<PlanetPoint> points = new ArrayList<>();
        for (Planet.Name name : Planet.Name.values()) points.add(new PlanetPoint(name));
        // Every planet name appears on both sides, so any natal-transit pair can be scored.
        return group(points, points);
    }

    private static Criterion.PlanetPointsGroup group(List<PlanetPoint> natal, List<PlanetPoint> transit) {
        Gson gson = new Gson();
        JsonObject json = new JsonObject(); // PlanetPointsGroup has no constructor with arguments
        json.add("natalPlanets", gson.toJsonTree(natal));
        json.add("transitPlanets", gson.toJsonTree(transit));
        // The keys must match the group's field names; Gson skips unknown keys and would leave the
        // lists unset.
        return gson.fromJson(json, Criterion.PlanetPointsGroup.class);
    }

    /** name, then pairs of planet name and longitude */
    private static AstroMap map(String name, Object... planetsAndLongitudes) {
        // Arguments alternate planet name and longitude, and each longitude may be any Number
        // since it is read through doubleValue. An odd number of arguments fails with
        // ArrayIndexOutOfBoundsException.
        List<Planet> planets = new ArrayList<>();
        for (int i = 0; i < planetsAndLongitudes.length; i += 2) {
            planets.add(new Planet((Planet.Name) planetsAndLongitudes[i], ((Number) planetsAndLongitudes[i + 1]).doubleValue(),
                    Planet.Direction.DIRECT));
        }
        // Every map gets the same fixed UTC moment, so a map built twice is identical.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(2030, Calendar.MARCH, 10, 12, 0);
        return new AstroMap(name, date, planets);
    }

    private static List<String> describe(DayEstimationReport report) {
        List<String> descriptions = new ArrayList<>();
        for (AnalyzingDescriptor d : report.getAnalyzingDescriptors()) {
            // A missing planet prints as null through string concatenation, which the expected
            // degree lines rely on.
            descriptions.add(d.getFactorName() + " " + d.getFactorType() + " " + d.getNatalPlanet() + " " + d.getTransitPlanet());
        }
        return descriptions;
    }

    private static List<String> ratings(List<DayEstimationReport> reports) {
        List<String> ratings = new ArrayList<>();
        // Pairs each rating with its total, so two runs compare by value without depending on the
        // report class's equals.
        for (DayEstimationReport report : reports) ratings.add(report.getRelativeRating() + " " + report.getTotalRate());
        return ratings;
    }
}

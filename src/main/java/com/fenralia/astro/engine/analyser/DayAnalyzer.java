/*
 * Rates each day of a span of transit dates against one natal chart using a chosen criterion. The
 * range loop checks a file-backed report cache first; only on a miss does it build astro maps, run
 * the analysis and store the new report. Analysing one day first scores transit planets that sit
 * on special degrees. Unless that score is already at or below the BAD lower limit, it then scores
 * natal-transit aspect pairs. The AnalyzingReport passed between the private helpers holds all
 * scoring state, and the code turns it into a relative rating and a list of descriptors.
 */
package com.fenralia.astro.engine.analyser;

import com.fenralia.astro.DayEstimator;
import com.fenralia.astro.bean.AstroMap;
import com.fenralia.astro.bean.GeocentricPosition;
import com.fenralia.astro.bean.Planet;
import com.fenralia.astro.bean.conf.Aspect;
import com.fenralia.astro.bean.conf.SpecialDegree;
import com.fenralia.astro.bean.conf.Value;
import com.fenralia.astro.bean.estimation.AnalyzingDescriptor;
import com.fenralia.astro.bean.estimation.AnalyzingDescriptor.FactorType;
import com.fenralia.astro.bean.estimation.AnalyzingReport;
import com.fenralia.astro.bean.estimation.AnalyzingReport.PlanetGroup;
import com.fenralia.astro.bean.estimation.Criterion;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.bean.estimation.PlanetPoint;
import com.fenralia.astro.bean.estimation.RelativeRating;
import com.fenralia.astro.engine.analyser.cache.DayEstimationReportCacheJson;
import com.fenralia.astro.engine.astromap.AstroMapBuilder;
import com.fenralia.astro.engine.astromap.filedat.FiledatAstroMapBuilder;
import com.fenralia.astro.engine.settings.ResourceManager;
import com.fenralia.astro.util.AppUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DayAnalyzer implements DayEstimator {

    /**
     * Days advanced per loop step; ranges are walked from start to stop inclusive, so changing
     * this changes which dates get reports.
     */
    private static final int DAY_STEP = 1;

    private AstroMapBuilder astroMapBuilder = new FiledatAstroMapBuilder();

    /**
     * Built in the constructor, so every analysis call on this instance reads and writes the same
     * cache.
     */
    private DayEstimationReportCacheJson dayEstimationReportCache;

    public DayAnalyzer() {
        // Takes the folder, criteria version and dump flag from the ResourceManager singleton.
        this(new File(ResourceManager.getInstance().getCacheFolderForReports()), ResourceManager.getInstance().getVersion(),
                ResourceManager.getInstance().getDumpDayEstimationReport());
    }

    public DayAnalyzer(File cacheReportFolder, int criterionsVersion, boolean dumpDayEstimationReport) {
        // Gives the cache the folder's absolute path and the criteria version, then sets whether
        // it dumps reports.
        dayEstimationReportCache = new DayEstimationReportCacheJson(cacheReportFolder.getAbsolutePath(), criterionsVersion);
        dayEstimationReportCache.setDumpDayEstimationReport(dumpDayEstimationReport);
    }

    public void clearCache() {
        dayEstimationReportCache.deleteAllReports();
    }

    @Override
    public List<DayEstimationReport> analyze(int criterionId, Calendar natalDateTime, Calendar startAnalyzingDate, Calendar stopAnalyzingDate) {
        // Delegates with null natal and transit positions; the astro map builder decides what null
        // means.
        return analyze(criterionId, natalDateTime, null, startAnalyzingDate, stopAnalyzingDate, null);
    }

    /**
     * Returns one report per day from start to stop inclusive, in date order, or an empty list
     * when start is after stop; for example, the 1st to the 3rd gives three reports, with tIndex
     * 0, 1, 2 naming the transit maps.
     */
    @Override
    public List<DayEstimationReport> analyze(int criterionId, Calendar natalDateTime, GeocentricPosition gpos,
                                             Calendar startAnalyzingDate, Calendar stopAnalyzingDate, GeocentricPosition transitGpos) {
        //load rules
        Criterion criterion = ResourceManager.loadEstimationCriterion(criterionId);
        //prepare start and stop date
        Calendar tmpStartDate = (Calendar) startAnalyzingDate.clone();
        // Clones so the day loop can advance its own calendar without changing the caller's
        // arguments.
        Calendar tmpStopDate = (Calendar) stopAnalyzingDate.clone();

        //remove old packs
        Calendar todayTime = Calendar.getInstance();
        // Prunes reports dated before the current time on every call, whatever range is requested.
        dayEstimationReportCache.deleteReportsBeforeDay(todayTime);

        List<DayEstimationReport> dayEstimationReports = new ArrayList<>();
        AstroMap natalAstroMap = null;
        int tIndex = 0;
        while (tmpStartDate.compareTo(tmpStopDate) <= 0) {
            DayEstimationReport dayEstimationReport = dayEstimationReportCache.getReport(criterionId, natalDateTime, tmpStartDate);
            if (dayEstimationReport == null) {
                // The natal map is built at most once per call, and only when some day misses the
                // cache; a fully cached range builds no maps.
                if (natalAstroMap == null) {
                    natalAstroMap = astroMapBuilder.createAstroMap("NATAL", natalDateTime, gpos);
                }
                // The clone keeps the map's date fixed when tmpStartDate is advanced below; tIndex
                // counts every day, cached or not, so each name follows the day's position in the
                // range.
                AstroMap transitAstroMap = astroMapBuilder.createAstroMap("TRANSIT_" + tIndex, (Calendar) tmpStartDate.clone(), transitGpos);
                dayEstimationReport = analyze(criterionId, criterion, natalAstroMap, transitAstroMap);
                // Stored so a later call for the same criterion, natal time and day can skip the
                // analysis.
                dayEstimationReportCache.addReport(dayEstimationReport);
            }
            dayEstimationReports.add(dayEstimationReport);
            tIndex++;
            tmpStartDate.add(Calendar.DAY_OF_YEAR, DAY_STEP);
        }
        return dayEstimationReports;
    }

    /**
     * Scores one transit day against the natal chart and wraps the result with the criterion id,
     * transit date, relative rating and total rate.
     */
    public DayEstimationReport analyze(int criterionId, Criterion criterion, AstroMap natalAstroMap, AstroMap transitAstroMap) {
        AnalyzingReport report = new AnalyzingReport(criterion, natalAstroMap, transitAstroMap);
        //check special degrees
        checkSpecialDegreesForTransitAstroMap(report);
        //check aspects
        Criterion.RelativeRatingMapping badRelativeRatingMapping = getRelativeRatingMapping(criterion.getRelativeRatingMapping(), RelativeRating.BAD);
        // Aspects are scored only when special degrees leave the total above the BAD mapping's
        // lower limit; with a lower limit of -10 and a degree total of -12, aspects are skipped
        // and no aspect pairs are recorded for the day.
        if (report.getTotalSpecialDegreesRate() > badRelativeRatingMapping.getLowerLimit()) {
            checkAspects(report);
        }

        // The aspect count includes pairs whose rate is zero.
        RelativeRating relativeRate = getRelativeRate(criterion, report.getTotalRate(), getAmountOfDetectedAspects(report));
        DayEstimationReport dayEstimationReport = new DayEstimationReport(criterionId, transitAstroMap.getDate(), relativeRate, report.getTotalRate());
        dayEstimationReport.setAnalyzingReport(report);
        dayEstimationReport.setAnalyzingDescriptors(createAnalyzingDescriptors(report));
        return dayEstimationReport;
    }

    /**
     * Builds one descriptor per non-zero aspect pair and one per planet in each non-zero
     * special-degree group; the sign of the rate picks the positive or negative kind.
     */
    private List<AnalyzingDescriptor> createAnalyzingDescriptors(AnalyzingReport report) {
        List<AnalyzingDescriptor> analyzingDescriptors = new ArrayList<>();

        Map<Aspect, List<PlanetGroup>> planetsByAspect = report.getPlanetsByAspect();
        for (Map.Entry<Aspect, List<PlanetGroup>> entry : planetsByAspect.entrySet()) {
            String aspectName = entry.getKey().getName();
            for (PlanetGroup planetGroup : entry.getValue()) {
                List<Planet> planets = planetGroup.getPlanets();
                // Zero-rate pairs give no descriptor; checkAspects supplies the two planets in
                // natal, transit order.
                if (planetGroup.getRate() == 0 || planets.size() != 2) continue;

                FactorType factorType = planetGroup.getRate() > 0 ? FactorType.POSITIVE_ASPECT : FactorType.NEGATIVE_ASPECT;
                analyzingDescriptors.add(new AnalyzingDescriptor(aspectName,
                        factorType, planets.get(0).getPlanetName(), planets.get(1).getPlanetName()));
            }
        }

        Map<SpecialDegree, List<PlanetGroup>> planetsBySpecialDegree = report.getPlanetsBySpecialDegree();
        for (Map.Entry<SpecialDegree, List<PlanetGroup>> entry : planetsBySpecialDegree.entrySet()) {
            String specialDegreeName = entry.getKey().getName();
            for (PlanetGroup planetGroup : entry.getValue()) {
                if (planetGroup.getRate() == 0) continue;

                FactorType factorType = planetGroup.getRate() > 0 ? FactorType.POSITIVE_DEGREE : FactorType.NEGATIVE_DEGREE;
                for (Planet planet : planetGroup.getPlanets()) {
                    // Degree descriptors carry no first planet, only the transit planet sitting on
                    // the degree.
                    analyzingDescriptors.add(new AnalyzingDescriptor(specialDegreeName,
                            factorType, null, planet.getPlanetName()));
                }
            }
        }
        return analyzingDescriptors;
    }

    /**
     * Counts every recorded natal-transit pair over all aspects, zero-rated pairs included.
     */
    private int getAmountOfDetectedAspects(AnalyzingReport report) {
        int amount = 0;
        Map<Aspect, List<PlanetGroup>> planetsByAspect = report.getPlanetsByAspect();
        for (List<PlanetGroup> planetGroups : planetsByAspect.values()) {
            amount += planetGroups.size();
        }
        return amount;
    }

    /**
     * A NEUTRAL result becomes UNPREDICTABLE when many aspects were found; with a threshold of 5,
     * six pairs and a rate in the neutral range give UNPREDICTABLE, while the same count with a
     * rate in the GOOD range stays GOOD.
     */
    protected RelativeRating getRelativeRate(Criterion criterion, int rate, int amountOfFoundedAspects) {
        RelativeRating relativeRating = getRelativeRateWithLimits(criterion, rate);
        if (RelativeRating.NEUTRAL.equals(relativeRating) && amountOfFoundedAspects >= criterion.getAmountOfAspectsForUnpredictableRating()) {
            return RelativeRating.UNPREDICTABLE;
        }
        return relativeRating;
    }

    /**
     * The first mapping in list order whose inclusive range holds the rate wins; a rate outside
     * every range falls back by sign, so with ranges ending at 100 and -100, a rate of 150 gives
     * GOOD, -150 gives BAD, and an uncovered zero gives GOOD.
     */
    private RelativeRating getRelativeRateWithLimits(Criterion criterion, int rate) {
        for (Criterion.RelativeRatingMapping relativeRatingMapping : criterion.getRelativeRatingMapping()) {
            if (relativeRatingMapping.getLowerLimit() <= rate && rate <= relativeRatingMapping.getUpperLimit()) {
                return relativeRatingMapping.getRelativeRating();
            }
        }
        return rate < 0 ? RelativeRating.BAD : RelativeRating.GOOD;
    }

    private Criterion.RelativeRatingMapping getRelativeRatingMapping(List<Criterion.RelativeRatingMapping> relativeRatingMappings, RelativeRating relativeRating) {
        for (Criterion.RelativeRatingMapping relativeRatingMapping : relativeRatingMappings) {
            if (relativeRating.equals(relativeRatingMapping.getRelativeRating())) {
                return relativeRatingMapping;
            }
        }
        // Null when the criterion has no mapping for the requested rating.
        return null;
    }

    /**
     * Runs the degree check once per planet points group, so a transit planet listed in several
     * groups is scored once for each of them.
     */
    private void checkSpecialDegreesForTransitAstroMap(AnalyzingReport report) {
        List<Criterion.PlanetPointsGroup> planetPointsGroups = report.getCriterion().getPlanetPointsGroups();
        for (Criterion.PlanetPointsGroup planetPointsGroup : planetPointsGroups) {
            checkSpecialDegreesForTransitAstroMap(report, report.getTransitAstroMap(), planetPointsGroup.getTransitPlanets());
        }
    }

    /**
     * For each special degree, every transit planet named in the group whose longitude matches the
     * degree's coordinate adds its factor to the special-degree total and is recorded as a
     * single-planet group.
     */
    private void checkSpecialDegreesForTransitAstroMap(AnalyzingReport report, AstroMap transitAstroMap, List<PlanetPoint> transitPoints) {
        List<SpecialDegree> specialDegrees = report.getCriterion().getSpecialDegrees();
        for (SpecialDegree specialDegree : specialDegrees) {
            Value coordinate = specialDegree.getCoordinate();
            int defaultFactor = specialDegree.getDefaultFactor();
            Map<String, Integer> factorsByPlanet = specialDegree.getFactorsByPlanet();
            Map<SpecialDegree, List<PlanetGroup>> planetsBySpecialDegree = report.getPlanetsBySpecialDegree();

            for (Planet planet : transitAstroMap.getPlanets()) {
                if (null == findPlanetPoint(planet, transitPoints)) {
                    continue;
                }
                if (coordinate.isEquals(planet.getLongitude())) {
                    // A per-planet factor overrides the degree's default factor.
                    int factor = factorsByPlanet.containsKey(planet.getName()) ? factorsByPlanet.get(planet.getName()) : defaultFactor;
                    report.accumulateTotalSpecialDegreesRate(factor);
                    // Creates the list the first time a degree is hit, so degrees that never match
                    // have no entry in the map.
                    if (false == planetsBySpecialDegree.containsKey(specialDegree)) {
                        planetsBySpecialDegree.put(specialDegree, new ArrayList<PlanetGroup>());
                    }
                    List<PlanetGroup> planetGroups = planetsBySpecialDegree.get(specialDegree);
                    planetGroups.add(new PlanetGroup(Arrays.asList(planet), factor));
                }
            }
        }
    }

    /**
     * Linear search by planet name; null means the planet is not part of this group.
     */
    private PlanetPoint findPlanetPoint(Planet planet, List<PlanetPoint> transitPlanets) {
        for (PlanetPoint planetPoint : transitPlanets) {
            if (planetPoint.getName().equals(planet.getPlanetName())) return planetPoint;
        }
        return null;
    }

    /**
     * Scores every natal-transit pair whose planets both belong to the same planet points group
     * and form the aspect's angle; each pair adds its rate to the aspect total and is recorded in
     * natal, transit order. For example, factor 2 with natal positive weight 3 gives 6, and
     * transit factor 2 with transit positive weight 1 gives 2, so the pair rates 8, or 4 if both
     * are the same planet.
     */
    private void checkAspects(AnalyzingReport report) {
        List<Aspect> aspects = report.getCriterion().getAspects();
        for (Aspect aspect : aspects) {
            for (Criterion.PlanetPointsGroup planetPointsGroup : report.getCriterion().getPlanetPointsGroups()) {
                for (Planet natalPlanet : report.getNatalAstroMap().getPlanets()) {
                    PlanetPoint natalPlanetPoint = findPlanetPoint(natalPlanet, planetPointsGroup.getNatalPlanets());
                    if (null == natalPlanetPoint) {
                        continue;
                    }

                    for (Planet transitPlanet : report.getTransitAstroMap().getPlanets()) {
                        PlanetPoint transitPlanetPoint = findPlanetPoint(transitPlanet, planetPointsGroup.getTransitPlanets());
                        if (null == transitPlanetPoint) {
                            continue;
                        }

                        if (!isProcessPlanets(aspect.getAngle(), natalPlanet, transitPlanet)) continue;

                        Map<String, Integer> factorsByPlanet = aspect.getFactorsByPlanet();
                        int defaultFactor = aspect.getDefaultFactor();
                        int factor = factorsByPlanet.containsKey(natalPlanet.getName()) ? factorsByPlanet.get(natalPlanet.getName()) : defaultFactor;
                        // A positive factor uses the point's positive weight; a zero or negative
                        // factor uses its negative weight.
                        int natalPlanetRate = factor * (factor > 0 ? natalPlanetPoint.getPositiveWeight() : natalPlanetPoint.getNegativeWeight());
                        int transitFactor = factorsByPlanet.containsKey(transitPlanet.getName()) ? factorsByPlanet.get(transitPlanet.getName()) : defaultFactor;
                        // the weight kind of the transit point follows the sign of the natal factor
                        int transitPlanetRate = transitFactor * (factor > 0 ? transitPlanetPoint.getPositiveWeight() : transitPlanetPoint.getNegativeWeight());
                        int rate = calculateRate(natalPlanetRate, transitPlanetRate, natalPlanet, transitPlanet);

                        report.accumulateTotalAspectsRate(rate);

                        Map<Aspect, List<AnalyzingReport.PlanetGroup>> planetsByAspect = report.getPlanetsByAspect();
                        if (false == planetsByAspect.containsKey(aspect)) {
                            planetsByAspect.put(aspect, new ArrayList<AnalyzingReport.PlanetGroup>());
                        }
                        List<AnalyzingReport.PlanetGroup> planetGroups = planetsByAspect.get(aspect);
                        planetGroups.add(new AnalyzingReport.PlanetGroup(Arrays.asList(natalPlanet, transitPlanet), rate));
                    }
                }
            }
        }
    }

    /**
     * Accepts a pair only if the angle between the two longitudes matches; a natal lower node
     * against a transit lower or upper node is always rejected, while a natal upper node against a
     * transit lower node is kept.
     */
    private boolean isProcessPlanets(Value angle, Planet natalPlanet, Planet transitPlanet) {
        if (!angle.isEquals(AppUtility.getAngle(natalPlanet.getLongitude(), transitPlanet.getLongitude()))) {
            return false;
        }
        if (Planet.Name.LOWER_NODE.equals(natalPlanet.getPlanetName()) && Planet.Name.LOWER_NODE.equals(transitPlanet.getPlanetName())) {
            return false;
        }
        if (Planet.Name.LOWER_NODE.equals(natalPlanet.getPlanetName()) && Planet.Name.UPPER_NODE.equals(transitPlanet.getPlanetName())) {
            return false;
        }
        return true;
    }

    /**
     * A zero on either side gives 0, and two positive sides are added; if either side is negative,
     * the result is the negated sum of magnitudes, so 6 and -2 give -8. A planet aspecting itself
     * is halved with integer division toward zero, so -7 becomes -3.
     */
    private int calculateRate(int natalPlanetRate, int transitPlanetRate, Planet natalPlanet, Planet transitPlanet) {
        int rate;
        if (0 == natalPlanetRate || 0 == transitPlanetRate) {
            rate = 0;
        } else {
            if (natalPlanetRate >= 0 && transitPlanetRate >= 0) {
                rate = natalPlanetRate + transitPlanetRate;
            } else {
                rate = (Math.abs(natalPlanetRate) + Math.abs(transitPlanetRate)) * -1;
            }
        }
        return transitPlanet.getPlanetName().equals(natalPlanet.getPlanetName()) ? rate / 2 : rate;
    }

}

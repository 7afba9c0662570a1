/*
 * Collects the result of evaluating a Criterion against a natal AstroMap and a transit AstroMap.
 * Matched aspects and special degrees each map to the PlanetGroups that hit them, each group
 * carrying its own rate. Two running totals are kept alongside. Callers fill the report through
 * the live maps returned by the getters and the accumulate methods, and toString renders it as
 * text. The LinkedHashMaps print entries in insertion order. Because Aspect and SpecialDegree keys
 * compare by name, two entries with the same name share one key.
 */
package com.fenralia.astro.bean.estimation;

import com.fenralia.astro.bean.AstroMap;
import com.fenralia.astro.bean.Planet;
import com.fenralia.astro.bean.conf.Aspect;
import com.fenralia.astro.bean.conf.SpecialDegree;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalyzingReport {

    private Criterion criterion;

    private AstroMap natalAstroMap;

    private AstroMap transitAstroMap;

    /**
     * A running sum kept separately from the group rates. Nothing here keeps it equal to the sum
     * of the rates stored in planetsByAspect.
     */
    private int totalAspectsRate;

    private int totalSpecialDegreesRate;

    /**
     * Created empty so callers can add entries without a null check. A setter may still replace it
     * with null, and toString tolerates that.
     */
    private Map<Aspect, List<PlanetGroup>> planetsByAspect = new LinkedHashMap<Aspect, List<PlanetGroup>>();

    private Map<SpecialDegree, List<PlanetGroup>> planetsBySpecialDegree = new LinkedHashMap<SpecialDegree, List<PlanetGroup>>();

    /**
     * Leaves the criterion and both astro maps null. toString skips null astro maps.
     */
    public AnalyzingReport() {

    }

    public AnalyzingReport(Criterion criterion, AstroMap natalAstroMap, AstroMap transitAstroMap) {

        this.criterion = criterion;
        this.natalAstroMap = natalAstroMap;
        this.transitAstroMap = transitAstroMap;
    }

    public Criterion getCriterion() {

        return criterion;
    }

    public void setCriterion(Criterion criterion) {

        this.criterion = criterion;
    }

    public int getTotalRate() {

        // Adds the two totals with int arithmetic. For example, aspects 12 and special degrees -5
        // give 7.
        return this.totalAspectsRate + this.totalSpecialDegreesRate;
    }

    public int getTotalSpecialDegreesRate() {

        return totalSpecialDegreesRate;
    }

    public void setTotalSpecialDegreesRate(int totalSpecialDegreesRate) {

        this.totalSpecialDegreesRate = totalSpecialDegreesRate;
    }

    /**
     * Adds to the current value rather than replacing it. Use setTotalSpecialDegreesRate to reset.
     */
    public void accumulateTotalSpecialDegreesRate(int totalSpecialDegreesRate) {

        this.totalSpecialDegreesRate += totalSpecialDegreesRate;
    }

    public int getTotalAspectsRate() {

        return totalAspectsRate;
    }

    public void setTotalAspectsRate(int totalAspectsRate) {

        this.totalAspectsRate = totalAspectsRate;
    }

    /**
     * Adds to the current aspect total. setTotalAspectsRate replaces it instead.
     */
    public void accumulateTotalAspectsRate(int totalAspectsRate) {

        this.totalAspectsRate += totalAspectsRate;
    }

    public AstroMap getNatalAstroMap() {

        return natalAstroMap;
    }

    public void setNatalAstroMap(AstroMap natalAstroMap) {

        this.natalAstroMap = natalAstroMap;
    }

    public AstroMap getTransitAstroMap() {

        return transitAstroMap;
    }

    public void setTransitAstroMap(AstroMap transitAstroMap) {

        this.transitAstroMap = transitAstroMap;
    }

    public Map<Aspect, List<PlanetGroup>> getPlanetsByAspect() {

        // Returns the live map, not a copy, so changes made by the caller land directly in this
        // report.
        return planetsByAspect;
    }

    public void setPlanetsByAspect(Map<Aspect, List<PlanetGroup>> planetsByAspect) {

        this.planetsByAspect = planetsByAspect;
    }

    public Map<SpecialDegree, List<PlanetGroup>> getPlanetsBySpecialDegree() {

        return planetsBySpecialDegree;
    }

    public void setPlanetsBySpecialDegree(Map<SpecialDegree, List<PlanetGroup>> planetsBySpecialDegree) {

        this.planetsBySpecialDegree = planetsBySpecialDegree;
    }

    @Override
    public String toString() {

        // The capacity is only an initial size hint. The builder grows as needed.
        StringBuilder str = new StringBuilder(8 * 1024);

        str.append("===================================================================================================\n");
        str.append("NATAL ASTRO MAP:===================================================================================\n");
        if (natalAstroMap != null) {
            str.append(natalAstroMap.toString());
        }
        str.append("TRANSIT ASTRO MAP:=================================================================================\n");
        if (transitAstroMap != null) {
            str.append(transitAstroMap.toString());
        }
        str.append("===================================================================================================\n");
        str.append("===================================================================================================\n");
        // %+04d always prints a sign and zero-pads to a width of four, counting the sign. For
        // example, 7 prints as +007 and -12 as -012.
        str.append(String.format("SPECIAL DEGREES (TotalSpecialDegreesRate:[%+04d])===================================================\n",
                totalSpecialDegreesRate));
        // The null check is needed because setPlanetsBySpecialDegree accepts null.
        if (planetsBySpecialDegree != null) {
            str.append(dumpSpecialDegreesToString(planetsBySpecialDegree));
        }
        str.append("===================================================================================================\n");
        str.append("===================================================================================================\n");
        str.append(String.format("ASPECTS (TotalAspectsRate:[%+04d])==================================================================\n",
                totalAspectsRate));
        if (planetsByAspect != null) {
            str.append(dumpAspectsToString(planetsByAspect));
        }
        str.append("===================================================================================================\n");

        return str.toString();
    }

    private String dumpSpecialDegreesToString(Map<SpecialDegree, List<PlanetGroup>> planetsBySpecialDegree) {

        StringBuilder str = new StringBuilder(2 * 1024);
        for (Map.Entry<SpecialDegree, List<PlanetGroup>> e : planetsBySpecialDegree.entrySet()) {
            SpecialDegree k = e.getKey();
            str.append(String.format("%s(%s): \n", k.getName(), k.getCoordinate()));
            for (PlanetGroup pg : e.getValue()) {
                // Each special degree group must hold at least one planet, and only the first is
                // printed. An empty list throws IndexOutOfBoundsException.
                Planet p = pg.planets.get(0);
                str.append(String.format("\t%s/%s: rate:[%+04d]\n", p.getName(), p.getParentAstroMap().getName(), pg.getRate()));
            }
            str.append("\n");
        }
        return str.toString();
    }

    private String dumpAspectsToString(Map<Aspect, List<PlanetGroup>> planetsByAspect) {

        StringBuilder str = new StringBuilder(2 * 1024);
        for (Map.Entry<Aspect, List<PlanetGroup>> e : planetsByAspect.entrySet()) {
            Aspect k = e.getKey();
            str.append(String.format("%s(%s): \n", k.getName(), k.getAngle()));
            for (PlanetGroup pg : e.getValue()) {
                // Each aspect group must hold at least two planets, printed as a pair. Any planets
                // beyond the second are not shown.
                Planet p1 = pg.planets.get(0);
                Planet p2 = pg.planets.get(1);
                str.append(String.format("\t%s/%s <=> %s/%s: rate:[%+04d]\n", p1.getName(), p1.getParentAstroMap().getName(), p2.getName(), p2
                        .getParentAstroMap().getName(), pg.getRate()));
            }
            str.append("\n");
        }
        return str.toString();
    }

    /**
     * Pairs the planets involved in one match with the rate that match contributed. The list is
     * stored by reference and returned as is.
     */
    public static class PlanetGroup {
        private List<Planet> planets;
        private int rate;

        public PlanetGroup(List<Planet> planets, int rate) {

            this.planets = planets;
            this.rate = rate;
        }

        public List<Planet> getPlanets() {

            return planets;
        }

        public int getRate() {

            return rate;
        }
    }
}

/*
 * Bundles one rating rule set: a name and description, aspects, special degrees, special
 * combinations, planet weight groups, relative rating bands, and a threshold count. It holds data
 * only and has no logic. Lists are stored and returned by reference without copying. They stay
 * null when the object is built with the no-arg or two-argument constructor and no setter is
 * called.
 */
package com.fenralia.astro.bean.estimation;

import com.fenralia.astro.bean.conf.Aspect;
import com.fenralia.astro.bean.conf.SpecialCombination;
import com.fenralia.astro.bean.conf.SpecialDegree;

import java.util.List;

/**
 * Set of Aspects, and Special Degrees, and planet rank rules
 *
 */
public class Criterion {

    private String name;
    private String description;

    private List<Aspect> aspects;
    private List<SpecialDegree> specialDegrees;
    private List<SpecialCombination> specialCombinations;
    private List<PlanetPointsGroup> planetPointsGroups;
    private List<RelativeRatingMapping> relativeRatingMapping;

    /**
     * This default applies to the no-arg and two-argument constructors. The full constructor and
     * the setter overwrite it.
     */
    private int amountOfAspectsForUnpredictableRating = 99999;

    /**
     * Every list starts null, so readers must check getters such as getAspects before iterating.
     */
    public Criterion() {

        super();
    }

    public Criterion(String name, String description) {

        super();
        this.name = name;
        this.description = description;
    }

    /**
     * The parameter order differs from the field order: planetPointsGroups comes before aspects,
     * and the threshold count comes last. Keep call sites in this order.
     */
    public Criterion(String name, String description, List<PlanetPointsGroup> planetPointsGroups, List<Aspect> aspects, List<SpecialDegree> specialDegrees,
            List<SpecialCombination> specialCombinations, List<RelativeRatingMapping> relativeRatingMapping,
            int amountOfAspectsForUnpredictableRating) {

        super();
        this.name = name;
        this.description = description;
        this.planetPointsGroups = planetPointsGroups;
        this.aspects = aspects;
        this.specialDegrees = specialDegrees;
        this.specialCombinations = specialCombinations;
        this.relativeRatingMapping = relativeRatingMapping;
        this.amountOfAspectsForUnpredictableRating = amountOfAspectsForUnpredictableRating;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public List<Aspect> getAspects() {

        // Returns the stored list itself, so changes by the caller affect this criterion. It may
        // be null.
        return aspects;
    }

    public void setAspects(List<Aspect> aspects) {

        this.aspects = aspects;
    }

    public List<SpecialDegree> getSpecialDegrees() {

        return specialDegrees;
    }

    public void setSpecialDegrees(List<SpecialDegree> specialDegrees) {

        this.specialDegrees = specialDegrees;
    }

    public List<SpecialCombination> getSpecialCombinations() {

        return specialCombinations;
    }

    public void setSpecialCombinations(List<SpecialCombination> specialCombinations) {

        this.specialCombinations = specialCombinations;
    }

    public List<PlanetPointsGroup> getPlanetPointsGroups() {

        // Returns the stored list, which may be null when this field was never assigned.
        return planetPointsGroups;
    }

    public void setPlanetPointsGroups(List<PlanetPointsGroup> planetPointsGroups) {

        this.planetPointsGroups = planetPointsGroups;
    }

    public List<RelativeRatingMapping> getRelativeRatingMapping() {

        // May be null. The list order is kept exactly as supplied.
        return relativeRatingMapping;
    }

    public void setRelativeRatingMapping(List<RelativeRatingMapping> relativeRatingMapping) {

        this.relativeRatingMapping = relativeRatingMapping;
    }

    public int getAmountOfAspectsForUnpredictableRating() {

        return amountOfAspectsForUnpredictableRating;
    }

    public void setAmountOfAspectsForUnpredictableRating(int amountOfAspectsForUnpredictableRating) {

        // Accepts any int, with no range check.
        this.amountOfAspectsForUnpredictableRating = amountOfAspectsForUnpredictableRating;
    }

    /**
     * Points ranks by planet
     *
     */
    public static class PlanetPointsGroup {
        private List<PlanetPoint> natalPlanets;
        private List<PlanetPoint> transitPlanets;

        public List<PlanetPoint> getNatalPlanets() {

            return natalPlanets;
        }

        public List<PlanetPoint> getTransitPlanets() {

            return transitPlanets;
        }

    }

    /**
     * Mapping rating criteria
     */
    public static class RelativeRatingMapping {
        private RelativeRating relativeRating;
        private int lowerLimit;
        private int upperLimit;

        public RelativeRatingMapping(RelativeRating relativeRating, int lowerLimit, int upperLimit) {

            this.relativeRating = relativeRating;
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
        }

        public RelativeRating getRelativeRating() {

            return relativeRating;
        }

        public int getLowerLimit() {

            return lowerLimit;
        }

        public int getUpperLimit() {

            return upperLimit;
        }

    }

}

/*
 * Records one factor found between a natal planet and a transit planet: the factor's name, its
 * kind, and the two planet names. All fields are set once in the constructor and exposed through
 * getters, with no setters.
 */
package com.fenralia.astro.bean.estimation;

import com.fenralia.astro.bean.Planet;

public class AnalyzingDescriptor {

    private String factorName;
    private FactorType factorType;
    private Planet.Name natalPlanet;
    private Planet.Name transitPlanet;

    public AnalyzingDescriptor(String factorName, FactorType factorType, Planet.Name natalPlanet, Planet.Name transitPlanet) {

        this.factorName = factorName;
        this.factorType = factorType;
        this.natalPlanet = natalPlanet;
        this.transitPlanet = transitPlanet;
    }

    public String getFactorName() {

        return factorName;
    }

    public FactorType getFactorType() {

        return factorType;
    }

    public Planet.Name getNatalPlanet() {

        return natalPlanet;
    }

    public Planet.Name getTransitPlanet() {

        return transitPlanet;
    }

    @Override
    public String toString() {

        return "AnalyzingDescriptor{" +
                "factorName='" + factorName + '\'' +
                ", factorType=" + factorType +
                ", natalPlanet=" + natalPlanet +
                ", transitPlanet=" + transitPlanet +
                '}';
    }

    /**
     * Crosses sign (positive or negative) with source (special degree or aspect), which gives four
     * kinds.
     */
    public static enum FactorType {
        POSITIVE_DEGREE,
        NEGATIVE_DEGREE,
        POSITIVE_ASPECT,
        NEGATIVE_ASPECT
    }
}

/*
 * Pairs a planet name with a negative weight and a positive weight. The one-argument constructor
 * sets both weights to 1. Fields are set only in the constructors.
 */
package com.fenralia.astro.bean.estimation;

import com.fenralia.astro.bean.Planet;

/**
 * Negative and positive weights of a planet.<br>
 * By default all planets are equal
 *
 */
public class PlanetPoint {

    private Planet.Name name;
    private int negativeWeight;
    private int positiveWeight;

    public PlanetPoint(Planet.Name name) {

        this(name, 1, 1);
    }

    /**
     * The weights are not validated, so zero or negative values are stored as given.
     */
    public PlanetPoint(Planet.Name name, int negativeWeight, int positiveWeight) {

        this.name = name;
        this.negativeWeight = negativeWeight;
        this.positiveWeight = positiveWeight;
    }

    public Planet.Name getName() {

        return name;
    }

    public int getNegativeWeight() {

        return negativeWeight;
    }

    public int getPositiveWeight() {

        return positiveWeight;
    }

    @Override
    public String toString() {

        return "PlanetPoint [name=" + name + ", negativeWeight=" + negativeWeight + ", positiveWeight=" + positiveWeight + "]";
    }

}

/*
 * Pairs a name with a fixed coordinate, given as a Value with a tolerance, plus a default factor
 * and optional per-planet overrides keyed by String. It mirrors Aspect, with a coordinate in place
 * of an angle. Equality and hashing depend on the name alone, so entries with the same name
 * collapse into one map key.
 */
package com.fenralia.astro.bean.conf;

import com.fenralia.astro.bean.AstroEntry;

import java.util.Collections;
import java.util.Map;

/**
 * Special degree: name, coordinate and planet factors
 *
 */
public class SpecialDegree implements AstroEntry {

    private String name;
    private Value coordinate;
    private int defaultFactor;
    private Map<String, Integer> factorsByPlanet;

    public SpecialDegree(String name, Value coordinate, int factor) {

        // Passing an empty map means getFactorsByPlanet reports no per-planet overrides.
        this(name, coordinate, factor, Collections.<String, Integer> emptyMap());
    }

    public SpecialDegree(String name, Value coordinate, int factor, Map<String, Integer> factors) {

        this.name = name;
        this.coordinate = coordinate;
        this.defaultFactor = factor;
        // Kept by reference without copying, so caller changes to the map show through the getter.
        this.factorsByPlanet = factors;
    }

    public String getName() {

        return name;
    }

    public Value getCoordinate() {

        return coordinate;
    }

    public int getDefaultFactor() {

        return defaultFactor;
    }

    public Map<String, Integer> getFactorsByPlanet() {

        // Returns an empty map for null, otherwise a read-only view of the stored map.
        return factorsByPlanet == null ? Collections.<String, Integer> emptyMap() : Collections.unmodifiableMap(factorsByPlanet);
    }

    @Override
    public String toString() {

        return "SpecialDegree [name=" + name + ", coordinate=" + coordinate + ", defaultFactor=" + defaultFactor + ", factors=" + factorsByPlanet
                + "]";
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // Hashes the name alone, consistent with equals.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SpecialDegree other = (SpecialDegree) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

}

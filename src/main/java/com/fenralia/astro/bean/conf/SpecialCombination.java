/*
 * Names a set of angle Values with a default factor and optional per-planet factor overrides. The
 * angle list is copied on construction and exposed read-only, so callers cannot change it
 * afterwards. The factor map is kept by reference. As with the other configuration entries,
 * equality and hashing use only the name.
 */
package com.fenralia.astro.bean.conf;

import com.fenralia.astro.bean.AstroEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Named combination of several angles with factors
 *
 */
public class SpecialCombination implements AstroEntry {

    private String name;
    private List<Value> angles;
    private int defaultFactor;
    private Map<String, Integer> factorsByPlanet;

    public SpecialCombination(String name, List<Value> angles, int defaultFactor) {

        this(name, angles, defaultFactor, Collections.<String, Integer> emptyMap());
    }

    public SpecialCombination(String name, List<Value> angles, int defaultFactor, Map<String, Integer> factorsByPlanet) {

        this.name = name;
        // The copy detaches this list from the caller's list. A null list throws
        // NullPointerException from the ArrayList constructor.
        this.angles = new ArrayList<Value>(angles);
        this.defaultFactor = defaultFactor;
        // Unlike the angle list, the map is not copied, so caller changes remain visible.
        this.factorsByPlanet = factorsByPlanet;
    }

    public String getName() {

        return name;
    }

    public List<Value> getAngles() {

        // Any attempt to add or remove through this view throws UnsupportedOperationException.
        return Collections.unmodifiableList(angles);
    }

    public int getDefaultFactor() {

        return defaultFactor;
    }

    public Map<String, Integer> getFactorsByPlanet() {

        // A null map yields an empty map, so callers never need a null check here.
        return factorsByPlanet == null ? Collections.<String, Integer> emptyMap() : Collections.unmodifiableMap(factorsByPlanet);
    }

    @Override
    public String toString() {

        return "SpecialCombination [name=" + name + ", angles=" + angles + ", defaultFactor=" + defaultFactor + ", factors=" + factorsByPlanet + "]";
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // Only the name takes part, which matches equals, so the angles and factors do not affect
        // map lookups.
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
        SpecialCombination other = (SpecialCombination) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }
}

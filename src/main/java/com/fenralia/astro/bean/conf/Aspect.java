/*
 * Holds a named aspect angle as a Value with a tolerance, together with a default integer factor
 * and optional per-planet factor overrides keyed by String. Identity rests only on the name:
 * equals and hashCode ignore the angle and factors, so two aspects that share a name but have
 * different angles are equal and share one key in a map.
 */
package com.fenralia.astro.bean.conf;

import com.fenralia.astro.bean.AstroEntry;

import java.util.Collections;
import java.util.Map;

/**
 * Aspect: angle between the planets,<br>
 * with a default factor and optional factors by planet.<br>
 *
 */
public class Aspect implements AstroEntry {

    private String name;
    private Value angle;
    private int defaultFactor;
    private Map<String, Integer> factorsByPlanet;

    public Aspect(String name, Value angle, int factor) {

        // The empty map makes getFactorsByPlanet report no overrides for any planet.
        this(name, angle, factor, Collections.<String, Integer> emptyMap());
    }

    public Aspect(String name, Value angle, int factor, Map<String, Integer> factors) {

        this.name = name;
        this.angle = angle;
        this.defaultFactor = factor;
        // The map is stored by reference, not copied, so later changes by the caller show through
        // getFactorsByPlanet.
        this.factorsByPlanet = factors;
    }

    public String getName() {

        return name;
    }

    public Value getAngle() {

        return angle;
    }

    public int getDefaultFactor() {

        return defaultFactor;
    }

    public Map<String, Integer> getFactorsByPlanet() {

        // A null map yields an empty map. Otherwise the read-only view still reflects changes made
        // through the original reference.
        return factorsByPlanet == null ? Collections.<String, Integer> emptyMap() : Collections.unmodifiableMap(factorsByPlanet);
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // Hashes the name alone, to stay consistent with equals.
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
        Aspect other = (Aspect) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString() {

        return "Aspect [name=" + name + ", angle=" + angle + ", defaultFactor=" + defaultFactor + ", factors=" + factorsByPlanet + "]";
    }

}

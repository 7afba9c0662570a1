/*
 * Represents a nominal number with two offsets. Adding each offset to the nominal gives the lower
 * and upper bounds. The constructor checks, through AppUtility.isInRange, that the nominal lies
 * within its own bounds, and isEquals tests a degree against the same bounds. Equality and hashing
 * compare all three fields bit for bit.
 */
package com.fenralia.astro.bean.conf;

import com.fenralia.astro.util.AppUtility;

/**
 * Nominal value with a tolerance range
 *
 */
public class Value {

    private double nominal;
    /**
     * Stored as an offset, not an absolute bound. For example, Value(90, -5, 5) gives bounds 85
     * and 95.
     */
    private double lowTolerance;
    private double highTolerance;

    /**
     * Constructor with no range
     * @param nominal nominal
     */
    public Value(double nominal) {

        // With zero offsets, both bounds equal the nominal, so the range collapses to that single
        // number.
        this(nominal, 0, 0);
    }

    /**
     * Despite their names, lowBound and highBound are kept as offsets from the nominal.
     */
    public Value(double nominal, double lowBound, double highBound) {

        this.nominal = nominal;
        this.lowTolerance = lowBound;
        this.highTolerance = highBound;

        // validate the parameters
        double[] range = getRange();
        // Passes the nominal as the tested value and the two computed bounds as the limits. For
        // example, Value(90, 5, 10) gives bounds 95 and 100, which puts 90 outside them, so the
        // constructor throws IllegalArgumentException.
        if (!AppUtility.isInRange(range[1], range[0], range[2])) {
            throw new IllegalArgumentException("Invalid range: " + toString());
        }
    }

    public double getNominal() {

        return nominal;
    }

    public double getLowTolerance() {

        return lowTolerance;
    }

    public double getHighTolerance() {

        return highTolerance;
    }

    public double[] getRange() {

        // Returns a new array each call, ordered as [low bound, nominal, high bound]. For example,
        // Value(60, -6, 6) gives [54, 60, 66].
        return new double[] { nominal + lowTolerance, nominal, nominal + highTolerance };
    }

    /**
     * Check if the passed degree is equal in the range
     * @param degree degree
     * @return true if the value is equals the nominal value in allowed range
     */
    public boolean isEquals(double degree) {

        // For example, with Value(60, -6, 6), isEquals(64) tests 64 against the limits 54 and 66.
        return AppUtility.isInRange(degree, nominal + lowTolerance, nominal + highTolerance);
    }

    @Override
    public String toString() {

        // Prints the offsets, not the bounds, to two decimals using the default locale. For
        // example, Value(60, -6, 6) prints as 60.00[-6.00..6.00].
        return String.format("%.2f[%.2f..%.2f]", nominal, lowTolerance, highTolerance);
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        long temp;
        // Hashes the raw bits, matching equals. As a result, 0.0 and -0.0 hash differently, and
        // NaN hashes consistently.
        temp = Double.doubleToLongBits(this.highTolerance);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.lowTolerance);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.nominal);
        result = prime * result + (int) (temp ^ (temp >>> 32));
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
        Value other = (Value) obj;
        // Bitwise comparison treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Double.doubleToLongBits(this.highTolerance) != Double.doubleToLongBits(other.highTolerance))
            return false;
        if (Double.doubleToLongBits(this.lowTolerance) != Double.doubleToLongBits(other.lowTolerance))
            return false;
        if (Double.doubleToLongBits(this.nominal) != Double.doubleToLongBits(other.nominal))
            return false;
        return true;
    }
}

/*
 * Four rating levels that a day's estimate can take.
 */
package com.fenralia.astro.bean.estimation;

public enum RelativeRating {
    BAD, NEUTRAL, GOOD, UNPREDICTABLE;
}

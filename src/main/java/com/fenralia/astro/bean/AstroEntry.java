/*
 * Common name accessor shared by houses, planets and zodiac signs.
 */
package com.fenralia.astro.bean;

public interface AstroEntry {

    public String getName();

}

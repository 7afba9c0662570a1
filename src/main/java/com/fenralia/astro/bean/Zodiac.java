/*
 * Splits the 360-degree circle into twelve 30-degree signs, with each sign's id equal to its
 * position in values().
 */
package com.fenralia.astro.bean;

public enum Zodiac implements AstroEntry {

    ARIES(0), TAURUS(1), GEMINI(2), CANCER(3), LEO(4),
    VIRGIN(5), LIBRA(6), SCORPIO(7), SAGITTARIUS(8),
    CAPRICORN(9), AQUARIUS(10), PISCES(11);

    private final static int ZODIAC_STEP = 30;
	private final int id;
	
	private Zodiac(int id) {
		this.id = id;
	}
	
	public int toInt() {
		return id;
	}

    public static Zodiac getZodiac(Planet planet) {
        return getZodiac(planet.getLongitude());
    }

    public static Zodiac getZodiac(double longitude) {
        // Truncates longitude / 30, so 45.5 gives index 1, TAURUS; values of 360 or above, or -30
        // and below, throw.
        return Zodiac.values()[(int) (longitude / ZODIAC_STEP)];
    }

    public boolean isContain(double longitude) {
        return ((int) (longitude / ZODIAC_STEP)) == this.id;
    }

    public static double toZodiacLongitude(double longitude) {
        // Returns the degree within the sign, e.g. 45.5 becomes 15.5.
        return longitude - (getZodiac(longitude).toInt() * ZODIAC_STEP);
    }

    @Override
    public String getName() {
        return this.name();
    }

}

/*
 * Holds an observer's latitude, longitude and altitude above sea. Its toString prints each value
 * both through AppUtility's degree format and as a raw number. All three values are set once in
 * the constructor and have no setters.
 */
package com.fenralia.astro.bean;

import com.fenralia.astro.util.AppUtility;

public class GeocentricPosition {

	private double geoLatitude;
	private double geoLongitude;
	private double altitudeAboveSea;

	public GeocentricPosition(double geoLatitude, double geoLongitude,
			double altitudeAboveSea) {
		this.geoLatitude = geoLatitude;
		this.geoLongitude = geoLongitude;
		this.altitudeAboveSea = altitudeAboveSea;
	}

	public double getGeoLongitude() {
		return geoLongitude;
	}

	public double getGeoLatitude() {
		return geoLatitude;
	}

	public double getAltitudeAboveSea() {
		return altitudeAboveSea;
	}

	@Override
	public String toString() {
		return String.format(
				"latitude: [%s (%f)], longitude: [%s (%f)], altitude: [%s (%f)]",
				AppUtility.toDegreeStringFormat(geoLatitude), geoLatitude,
				AppUtility.toDegreeStringFormat(geoLongitude), geoLongitude,
				AppUtility.toDegreeStringFormat(altitudeAboveSea),
				altitudeAboveSea);
	}

}

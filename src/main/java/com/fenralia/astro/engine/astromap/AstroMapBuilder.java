/*
 * Contract for building an astrological map from a name, a moment and a geographic position, with
 * or without an explicit house system.
 */
package com.fenralia.astro.engine.astromap;

import com.fenralia.astro.bean.AstroMap;
import com.fenralia.astro.bean.GeocentricPosition;
import com.fenralia.astro.bean.House;

import java.util.Calendar;

public interface AstroMapBuilder {
	AstroMap createAstroMap(String name, Calendar date, GeocentricPosition geocentricPosition,
							House.HouseSystem houseSystem);

	AstroMap createAstroMap(String name, Calendar date, GeocentricPosition geocentricPosition);

}

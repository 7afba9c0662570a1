/*
 * Holds one computed chart: a name, a moment, a house system, an optional observer position, and
 * read-only lists of planets and houses. The constructor wraps both lists, then points every
 * planet and house back at this map so entries can reach their chart. toString renders the whole
 * chart as a multi-line table, using Zodiac to split each longitude into a sign and a degree
 * within it.
 */
package com.fenralia.astro.bean;

import com.fenralia.astro.util.AppUtility;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AstroMap {
	private String name;
	private Calendar date;
	private House.HouseSystem houseSystem;
	private GeocentricPosition geoPosition;
	private List<Planet> planets;
	private List<House> houses;

	public AstroMap(String name, Calendar date, List<Planet> planets) {
		// Short form for charts without houses: Placidus is recorded, no position is set and the
		// house list is empty.
		this(name, date, House.HouseSystem.PLACIDUS, null, planets, Collections.<House>emptyList());
	}

    public AstroMap(String name, Calendar date, House.HouseSystem houseSystem, GeocentricPosition geoPosition,
            List<Planet> planets, List<House> houses) {
        this.name = name;
        this.date = date;
        this.houseSystem = houseSystem;
        this.geoPosition = geoPosition;
        // The wrapped views block changes made through this map, but edits to the caller's
        // original lists still show through.
        this.planets = Collections.unmodifiableList(planets);
        this.houses = Collections.unmodifiableList(houses);
        // Runs after the fields are set; each entry keeps only its latest parent, so a Planet
        // shared by two maps ends up pointing at the second.
        setParentAstroMap(this.planets, this.houses);
    }

    private void setParentAstroMap(List<Planet> planets, List<House> houses) {
        for (Planet planet : planets) {
            planet.setParentAstroMap(this);
        }
        for (House house : houses) {
            house.setParentAstroMap(this);
        }
    }

    public String getName() {
        return name;
    }

    public Calendar getDate() {
        return date;
    }

    public House.HouseSystem getHouseSystem() {
        return houseSystem;
    }

    public GeocentricPosition getGeoPosition() {
        return geoPosition;
    }

    public List<House> getHouses() {
        return houses;
    }

    public List<Planet> getPlanets() {
        return planets;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(512);
        builder.append("===================================================================================================\n");
        // getRawOffset is in milliseconds and ignores daylight saving; dividing by 3600000
        // truncates to whole hours, so 19800000 ms prints as 05. A null position prints as "null".
        builder.append(String.format("AstroMap Name: [%s]\nDate: [%02d-%02d-%04d %02d:%02d %s (%02d hours)]\nGeoPos: [%s]\nHouseSystem: [%s]", name,
                date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR), date
                        .get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.getTimeZone().getID(), date.getTimeZone().getRawOffset() / 3600000,
                geoPosition, houseSystem));
        builder.append("\n===================================================================================================");
        builder.append("\nTransits: ");
        builder.append("\n===================================================================================================");
        for (Planet planet : planets) {
            double longitude = planet.getLongitude();
        	// Planet longitudes must lie in [0, 360) for the sign lookup; each line shows the
        	// sign, its index, the direction, then the in-sign and absolute degrees, both
        	// formatted and raw.
        	double toZodiacLongitude = Zodiac.toZodiacLongitude(longitude);
            builder.append(String.format("\n%s: %s(%d); %s; %s (%s / %f / %f)", planet.getPlanetName(), 
        			Zodiac.getZodiac(planet), (Zodiac.getZodiac(planet)).toInt(), planet.getDirection(), 
        			AppUtility.toDegreeStringFormat(toZodiacLongitude), AppUtility.toDegreeStringFormat(longitude), toZodiacLongitude, longitude));
        }
        builder.append("\n===================================================================================================");
        builder.append("\nHouses: ");
        builder.append("\n===================================================================================================");
        for (House house : houses) {
            double longitude = house.getStartLongitude();
			double toZodiacLongitude = Zodiac.toZodiacLongitude(longitude);
            // Houses are placed by their start longitude only; the end longitude is not printed.
            builder.append(String.format("\n%s: %s(%d); %s (%s / %f / %f)", house.getHouseName(), 
        			Zodiac.getZodiac(longitude), (Zodiac.getZodiac(longitude)).toInt(),
        			AppUtility.toDegreeStringFormat(toZodiacLongitude), AppUtility.toDegreeStringFormat(longitude), toZodiacLongitude, longitude));
		}
        builder.append("\n===================================================================================================\n");
        return builder.toString();
    }
}

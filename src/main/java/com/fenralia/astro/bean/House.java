/*
 * Describes one house of a chart by its name and the start and end longitudes of its span. It
 * keeps a back-reference to the owning AstroMap, which AstroMap's constructor sets. Nested enums
 * list the supported house systems and the twelve house names with zero-based indexes.
 */
package com.fenralia.astro.bean;

public class House implements AstroEntry {

	/**
	 * Transient, so Java serialization skips it and a deserialised house has no parent.
	 */
	private transient AstroMap parentAstroMap;
    private Name houseName;
	private double startLongitude;
	private double endLongitude;

    public House(Name houseName, double startLongitude, double endLongitude) {
        this.houseName = houseName;
        this.startLongitude = startLongitude;
        this.endLongitude = endLongitude;
    }

	public AstroMap getParentAstroMap() {
		return parentAstroMap;
	}

    protected void setParentAstroMap(AstroMap parentAstroMap) {
		this.parentAstroMap = parentAstroMap;
	}

    @Override
    public String getName() {
        // Returns the enum constant name, e.g. "HOUSE_1", not the index.
        return houseName.name();
    }

    public Name getHouseName() {
        return houseName;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    @Override
    public String toString() {
        return "House [houseName=" + houseName + ", startLongitude=" + startLongitude + ", endLongitude=" + endLongitude
                + "]";
    }

    public enum HouseSystem {
        PLACIDUS('P'),
        KOCH('K'),
        PORPHYRIUS('O'),
        REGIOMONTANUS('R'),
        CAMPANUS('C'),
        EQUALS('E'),
        VEHLOW_EQUALS('V'),
        AXIAL_ROTATIION('X'),
        HORIZONTAL('H'),
        TOPOCENTRIC('T'),
        ALCABITIUS('B');

        /**
         * Holds the letter code as its char value, so PLACIDUS.toInt() returns 80, the code of
         * 'P'.
         */
        private final int value;

        HouseSystem(int value) {
            this.value = value;
        }

        public int toInt() {
           return value;
        }
    }

    public enum Name {
        HOUSE_1(0),
        HOUSE_2(1),
        HOUSE_3(2),
        HOUSE_4(3),
        HOUSE_5(4),
        HOUSE_6(5),
        HOUSE_7(6),
        HOUSE_8(7),
        HOUSE_9(8),
        HOUSE_10(9),
        HOUSE_11(10),
        HOUSE_12(11);

        private final int value;

        Name(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

}

/*
 * Describes one body or point in a chart by its name, its longitude in degrees and its motion
 * direction. It keeps a back-reference to the owning AstroMap, which AstroMap's constructor fills
 * in. The direction flags compare against the Direction enum, and Direction.fromInt turns the
 * numeric codes -1, 0 and 1 back into constants.
 */
package com.fenralia.astro.bean;

public class Planet implements AstroEntry {

    /**
     * Transient, so Java serialization skips it and a deserialised planet has no parent.
     */
    private transient AstroMap parentAstroMap;
    private Name planetName;
    private double longitude;
    private Direction direction;

    public Planet(Name planetName, double longitude, Direction direction) {
        this.planetName = planetName;
        this.longitude = longitude;
        this.direction = direction;
    }

    public Name getPlanetName() {
        return planetName;
    }

    @Override
    public String getName() {
        return planetName.name();
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isRetro() {
        // Constant-first equals means a null direction gives false from all three checks instead
        // of throwing.
        return Direction.RETRO.equals(direction);
    }

    public boolean isDirect() {
        return Direction.DIRECT.equals(direction);
    }

    public boolean isStatic() {
        return Direction.STATIC.equals(direction);
    }

    public double getLongitude() {
        return longitude;
    }

    public AstroMap getParentAstroMap() {
        return parentAstroMap;
    }

    protected void setParentAstroMap(AstroMap parentAstroMap) {
        this.parentAstroMap = parentAstroMap;
    }

    @Override
    public String toString() {
        return new StringBuilder(128).append("Planet [planetName=").append(planetName).append(", direction=")
                .append(getDirection()).append(", longitude=").append(longitude).append("]").toString();
    }

    public enum Direction {
        RETRO(-1),
        STATIC(0),
        DIRECT(1);

        private final int value;

        Direction(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * Maps -1 to RETRO, 0 to STATIC and 1 to DIRECT; any other value, e.g. 2, throws
         * IllegalArgumentException.
         */
        public static Direction fromInt(int direction) {
            if (RETRO.toInt() == direction) {
                return RETRO;
            } else if (STATIC.toInt() == direction) {
                return STATIC;
            } else if (DIRECT.toInt() == direction) {
                return DIRECT;
            } else {
                throw new IllegalArgumentException("Only [-1,0,1] values could be converted to Direction but was " + direction);
            }
        }
    }

    public enum Name {
        /**
         * Indexes run from 0 in declaration order, so toInt() matches ordinal(), e.g. FORTUNE is
         * 19.
         */
        SUN(0),
        MOON(1),
        MERCURY(2),
        VENUS(3),
        MARS(4),
        JUPITER(5),
        SATURN(6),
        URANIUS(7),
        NEPTUNE(8),
        PLUTO(9),
        CHIRON(10),
        PROSERPINA(11),
        UPPER_NODE(12),
        LOWER_NODE(13),
        WHITE_MOON(14),
        BLACK_MOON(15),
        JUNO(16),
        VESTA(17),
        CRUX(18),
        FORTUNE(19);

        private final int value;

        Name(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}

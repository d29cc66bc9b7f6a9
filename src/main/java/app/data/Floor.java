/*
 * A floor number paired with a display name; two floors are equal only when both values match.
 */
package app.data;

import java.util.Objects;

public class Floor {
    private Double number;
    private String name;

    public Floor(Double number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * True when both are null, or when another's number equals number; a null another with a
     * non-null number gives false, and isSameFloor(1.0, new Floor(1.0, "A")) gives true.
     */
    public static boolean isSameFloor(Double number, Floor another) {
        return (number == null && another == null) || (another != null && another.getNumber().equals(number));
    }

    public Double getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        // Requires the exact class, so an instance of a subclass never equals a Floor.
        if (o == null || Floor.class != o.getClass())
            return false;
        Floor floor = (Floor) o;

        if (!number.equals(floor.number))
            return false;
        return name.equals(floor.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal floors produce equal hash
        // codes.
        return Objects.hash(number, name);
    }

    @Override
    public String toString() {
        return "Floor{" + "number=" + number + ", name='" + name + '\'' + '}';
    }

}

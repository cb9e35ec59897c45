/*
 * Keeps the app-wide distance unit and a lock flag in static state, and converts metre distances
 * to the chosen unit.
 */
package app.course;

public class DistanceUnits {
    public enum DistanceUnit {meter, yard}
    private static boolean unitsLocked = false;

    public static DistanceUnit unit = DistanceUnit.meter;

    public static boolean isUnitsLocked() {
        return unitsLocked;
    }

    public static float convertDistance(float meter) {
        if (unit == DistanceUnit.meter) {
            return meter;
        } else {
            // Divides by the length of a yard in metres, so 100 m gives about 109.4 yd.
            return meter / 0.9144f; // meters in yard
        }
    }

    public static DistanceUnit getUnit() {
        return unit;
    }

    public static void setUnitsLocked(boolean locked) {
        unitsLocked = locked;
    }

    public static void setUnit(DistanceUnit unit) {
        DistanceUnits.unit = unit;
    }
}

/*
 * Static helpers for min, max, clamping and building int progressions, reached through the public
 * Ranges subclass.
 */
package app.util.range;

class RangesKt {
    public static float maxFloat(float a, float b) {
        return a < b ? b : a;
    }
    public static int maxInt(int a, int b) {
        return a < b ? b : a;
    }

    public static long maxLong(long a, long b) {
        return a < b ? b : a;
    }

    public static int minInt(int a, int b) {
        return a > b ? b : a;
    }

    public static long minLong(long a, long b) {
        return a > b ? b : a;
    }

    /**
     * Rejects an inverted bound pair before clamping; otherwise values below the minimum take the
     * minimum and values above the maximum take the maximum.
     */
    public static float coerceInFloat(float value, float minimumValue, float maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    /**
     * Same clamping for ints: coerceInInt(15, 0, 10) returns 10 and coerceInInt(-2, 0, 10) returns
     * 0.
     */
    public static int coerceInInt(int value, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    /**
     * Hands the bounds to IntProgression.Companion.fromClosedRange with step -1 so the progression
     * runs downward.
     */
    public static IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    // An exclusive end of Integer.MIN_VALUE cannot be decremented, so the range is empty
    public static IntRange until(int from, int to) {
        // The end is excluded by subtracting one: until(0, 3) is 0..2 and until(5, 5) is 5..4,
        // which is empty.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }
}

/*
 * Closed integer range with step 1 built on IntProgression, where first greater than last means
 * empty and all empty ranges compare equal. A shared empty instance, 1..0, is reachable both
 * statically and through the Companion object.
 */
package app.util.range;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression {
    private static final IntRange EMPTY = new IntRange(1, 0);
    public static final Companion Companion = new Companion(null);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override // app.util.range.IntProgression
    public boolean equals(Object other) {
        // Two empty ranges are equal whatever their bounds, so 3..1 equals 1..0; otherwise both
        // endpoints must match.
        if (other instanceof IntRange) {
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                int start = getFirst();
                IntRange intRange = (IntRange) other;
                if (start != intRange.getFirst() || getLast() != intRange.getLast()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override // app.util.range.IntProgression
    public int hashCode() {
        // Empty ranges share hash -1 to stay consistent with equals; 2..5 hashes to 2*31+5 = 67.
        if (isEmpty()) {
            return -1;
        }
        return (getFirst() * 31) + getLast();
    }

    @Override // app.util.range.IntProgression
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    public Integer getEndInclusive() {
        return getLast();
    }

    public Integer getStart() {
        return getFirst();
    }

    /**
     * Bounds are printed even when empty, so the shared empty range shows as 1..0.
     */
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IntRange getEMPTY() {
            return IntRange.getEmpty();
        }
    }

    public static IntRange getEmpty() {
        return EMPTY;
    }
}

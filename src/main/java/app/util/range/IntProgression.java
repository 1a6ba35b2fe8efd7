/*
 * Immutable integer sequence from first to last in steps of step, counting down when step is
 * negative. The constructor fixes last once, so iteration, emptiness, equality and text all work
 * from the three stored fields. Companion.fromClosedRange is a plain factory over the constructor.
 */
package app.util.range;

import kotlin.collections.IntIterator;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class IntProgression implements Iterable<Integer> {
    public static final Companion Companion = new Companion(null);
    private final int first;
    private final int last;
    private final int step;

    /**
     * last is moved back to the last element reachable from first in whole steps: 0, 7 and 3 give
     * 0, 3, 6.
     */
    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Integer.MIN_VALUE has no positive counterpart in int, so negating it, as toString does,
        // would overflow.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // Descending example: 10, 1 and -4 give 10, 6, 2, so last is 2.
        this.last = ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    public final int getFirst() {
        return first;
    }

    public final int getLast() {
        return last;
    }

    public final int getStep() {
        return step;
    }

    @Override // java.lang.Iterable
    public IntIterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    public boolean isEmpty() {
        // 5, 1, 1 is empty because 5 > 1, and 1, 5, -1 is empty because 1 < 5.
        return step > 0 ? first > last : first < last;
    }

    public boolean equals(Object other) {
        if (other instanceof IntProgression) {
            IntProgression progression = (IntProgression) other;
            // Any two empty progressions are equal, whatever their fields.
            return (isEmpty() && progression.isEmpty())
                    || (first == progression.first && last == progression.last && step == progression.step);
        }
        return false;
    }

    public int hashCode() {
        if (isEmpty()) {
            // One fixed value for every empty progression, which matches equals.
            return -1;
        }
        return (((first * 31) + last) * 31) + step;
    }

    public String toString() {
        // 0, 7, 3 prints "0..6 step 3", and 10, 1, -4 prints "10 downTo 2 step 4".
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + (-step);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A public form that takes an ignored marker and only delegates to the private
         * constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
            return new IntProgression(rangeStart, rangeEnd, step);
        }
    }
}

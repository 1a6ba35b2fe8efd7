/*
 * Walks the ints of an arithmetic progression from first towards last by step, one nextInt call at
 * a time.
 */
package app.util.range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int last;
    private boolean hasRemaining;
    private int next;

    /**
     * Emptiness depends on direction: 5..0 is empty with step 3 but not with step -1.
     */
    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean isNotEmpty = true;
        if (step > 0 ? first > last : first < last) {
            isNotEmpty = false;
        }
        this.hasRemaining = isNotEmpty;
        this.next = !isNotEmpty ? last : first;
    }

    @Override // kotlin.collections.IntIterator
    public int nextInt() {
        int it = this.next;
        // Iteration stops only on exact equality with last, so last must be first plus a whole
        // number of steps; 0..6 with step 3 yields 0, 3, 6.
        if (it == this.last) {
            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }
            this.hasRemaining = false;
        } else {
            this.next = it + this.step;
        }
        return it;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return this.hasRemaining;
    }
}

/*
 * Holds the numbers still left in a range without ever listing them. fill sets the range and
 * forgets all removals, get finds the index-th number left by walking the sorted removed set, and
 * remove records the number it found so that every later index skips it.
 */
package ihl.luckydraw;

import java.util.AbstractList;
import java.util.TreeSet;

/**
 * The numbers of a range in ascending order, less those removed. Only the removed numbers are
 * stored, so a range of any size is filled at once and takes no memory.
 */
class NumberPool extends AbstractList<Integer> {
    private long first;
    private long count;
    private final TreeSet<Long> removed = new TreeSet<>();

    /** Replaces the pool with the count numbers from first upward. */
    void fill(long first, long count) {
        this.first = first;
        this.count = count;
        removed.clear();
    }

    @Override
    public Integer get(int index) {
        // Each removed number at or below the candidate moves it one further up.
        long number = first + index;
        // For example, with first 1 and removed {2, 3}, index 1 starts at 2, steps past 2 to 3,
        // steps past 3 to 4, and returns 4, the second number left.
        for (long gone : removed) {
            if (gone > number) {
                break;
            }
            number++;
        }
        return (int) number;
    }

    @Override
    public Integer remove(int index) {
        Integer number = get(index);
        removed.add((long) number);
        return number;
    }

    @Override
    public int size() {
        // A count beyond the int range reports Integer.MAX_VALUE instead of wrapping.
        return (int) Math.min(count - removed.size(), Integer.MAX_VALUE);
    }

    @Override
    public void clear() {
        fill(0, 0);
    }
}

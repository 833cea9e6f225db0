/*
 * Binary search over the first toIndex elements of a sorted long or int array, returning the same
 * kind of result as java.util.Arrays for a miss.
 */
package app.collections;

import java.util.Objects;

public abstract class ArrayBinarySearch {

    public static final Object[] EMPTY_OBJECT_ARRAY = {};
    public static final int[] EMPTY_INT_ARRAY = {};

    public static final int binarySearchLong(final long[] array, final int toIndex, final long value) {
        Objects.requireNonNull(array, "array");
        int lo = 0;
        int hi = toIndex - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows int.
            final int mid = (lo + hi) >>> 1;
            final long midVal = array[mid];
            if (midVal < value)
                lo = mid + 1;
            else if (midVal > value)
                hi = mid - 1;
            else
                return mid;
        }
        // A miss returns -(insertion point + 1), which is always negative; searching 5 in {1, 3,
        // 7} ends with lo 2 and returns -3, and toIndex 0 returns -1.
        return -(lo + 1);
    }

    /**
     * Works like the long search; only the parameter order differs.
     */
    public static final int binarySearchInt(final int toIndex, final int value, final int[] array) {
        Objects.requireNonNull(array, "array");
        int lo = 0;
        int hi = toIndex - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];
            if (midVal < value)
                lo = mid + 1;
            else if (midVal > value)
                hi = mid - 1;
            else
                return mid;
        }
        return -(lo + 1);
    }
}

/*
 * Static helpers for camera configuration data. They cover linear index lookup and contains tests
 * over int, float and object arrays, and the mapping of config strings to int values through
 * parallel arrays. They also sort Size by area and Range<Integer> by bounds, in either order, and
 * convert lists or primitive arrays to other array forms. Each helper that returns an object
 * returns null for a null input, and the sort helpers reorder the given array or list in place and
 * return that same instance. The contains methods rely on getArrayIndex, as does the string-to-int
 * mapping.
 */
package com.samsung.android.scan3d.main.camera;

import android.util.Range;
import android.util.Size;

import androidx.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class ArrayUtils {

    public static final int SORT_ARRAY_DSC = 0;
    public static final int SORT_ARRAY_ASC = 1;

    private static final String TAG = "ArrayUtils";

    /**
     * Throwing here blocks instantiation, even through reflection; the class is used only through
     * its static members.
     */
    private ArrayUtils() {
        throw new AssertionError();
    }

    public static boolean contains(int[] array, final int target)
    {
        return (getArrayIndex(array, target) > -1);
    }

    public static boolean contains(float[] array, final float target)
    {
        return (getArrayIndex(array, target) > -1);
    }

    public static <T> boolean contains(T[] array, final T target)
    {
        return (getArrayIndex(array, target) > -1);
    }

    /**
     * Returns null when any argument is null; otherwise the array is as long as the number of
     * config names that matched.
     */
    public static int[] convertStringListToIntArray(List<String> configList, String[] configArray, int[] valueArray) {
        List<Integer> resList = convertStringListToIntList(configList, configArray, valueArray);
        if (resList == null) {
            return null;
        }

        int[] resArray = new int[resList.size()];
        for (int i = 0; i < resArray.length; i++) {
            resArray[i] = resList.get(i);
        }

        return resArray;
    }

    /**
     * configArray and valueArray are parallel, so configArray[i] maps to valueArray[i]. For
     * example, configArray {"a","b"}, valueArray {10,20} and configList {"b","x","a"} give [20,
     * 10], with "x" skipped silently. Duplicates in configList give duplicate values, and a name
     * repeated in configArray resolves to its first occurrence.
     */
    public static List<Integer> convertStringListToIntList(List<String> configList, String[] configArray, int[] valueArray) {
        if (configList == null || configArray == null || valueArray == null) {
            return null;
        }

        List<Integer> resList = new ArrayList<>(configList.size());
        for (String config : configList) {
            int index = getArrayIndex(configArray, config);
            // Also skips names whose index lies past the end of valueArray when the two arrays
            // differ in length.
            if (index < 0 || index >= valueArray.length) {
                continue;
            }

            resList.add(valueArray[index]);

        }

        return resList;
    }

    public static <T> int getArrayIndex(T[] array, final T target)
    {
        if (array == null)
        {
            return -1;
        }

        int idx = 0;
        for (T el : array)
        {
            // Objects.equals lets a null target match a null element instead of throwing.
            if (Objects.equals(el, target))
            {
                return idx;
            }
            idx += 1;
        }
        return -1;
    }

    public static int getArrayIndex(int[] array, final int target)
    {
        if (array == null)
            return -1;

        int idx = 0;
        for (int el : array)
        {
            if (el == target)
            {
                return idx;
            }
            idx += 1;
        }

        return -1;
    }

    public static int getArrayIndex(float[] array, final float target)
    {
        if (array == null)
        {
            return -1;
        }

        int idx = 0;
        for (float el : array)
        {
            // Float.compare, unlike ==, lets NaN match NaN and tells 0.0f apart from -0.0f.
            if (Float.compare(el, target) == 0)
            {
                return idx;
            }
            idx += 1;
        }

        return -1;
    }

    /**
     * Sorts in place; a sortOption other than the two constants leaves the order unchanged.
     */
    public static Range<Integer>[] sortIntegerRangeArray(Range<Integer>[] rangeArray, @SortOption int sortOption) {
        if (rangeArray == null) {
            return null;
        }

        if (sortOption == SORT_ARRAY_ASC) {
            Arrays.sort(rangeArray, new CompareSizesByIntegerRange());
        } else if (sortOption == SORT_ARRAY_DSC) {

            Arrays.sort(rangeArray, Collections.reverseOrder(new CompareSizesByIntegerRange()));
        }

        return rangeArray;
    }

    public static List<Range<Integer>> sortIntegerRangeList(List<Range<Integer>> rangeList, @SortOption int sortOption) {
        if (rangeList == null) {
            return null;
        }

        if (sortOption == SORT_ARRAY_ASC) {
            Collections.sort(rangeList, new CompareSizesByIntegerRange());
        } else if (sortOption == SORT_ARRAY_DSC) {
            Collections.sort(rangeList, Collections.reverseOrder(new CompareSizesByIntegerRange()));
        }

        return rangeList;
    }

    /**
     * Returns the size with the largest area; on an empty list Collections.max throws
     * NoSuchElementException instead of returning null.
     */
    public static Size getMaxSize(List<Size> sizeList) {
        if (sizeList == null) {
            return null;
        }

        Size res = Collections.max(sizeList, new CompareSizesByArea());

        return res;
    }

    public static Size[] sortSizeArray(Size[] size, @SortOption int sortOption) {
        if (size == null) {
            return null;
        }

        if (sortOption == SORT_ARRAY_ASC) {
            Arrays.sort(size, new CompareSizesByArea());
        } else if (sortOption == SORT_ARRAY_DSC) {

            Arrays.sort(size, Collections.reverseOrder(new CompareSizesByArea()));
        }

        return size;
    }

    public static List<Size> sortSizeList(List<Size> size, @SortOption int sortOption) {
        if (size == null) {
            return null;
        }

        if (sortOption == SORT_ARRAY_ASC) {
            Collections.sort(size, new CompareSizesByArea());
        } else if (sortOption == SORT_ARRAY_DSC) {

            Collections.sort(size, Collections.reverseOrder(new CompareSizesByArea()));
        }

        return size;
    }

    public static int[] toIntArray(List<Integer> listInt) {
        if (listInt == null) {
            return null;
        }

        int[] intArray = new int[listInt.size()];
        int i = 0;
        for (Integer element : listInt) {
            intArray[i] = element.intValue();
            i += 1;
        }

        return intArray;
    }

    /**
     * Boxes each element of a primitive array, so int[]{1,2} becomes an Object[] of two Integers.
     * An object array is returned by cast, not copied. A non-array input gives null.
     */
    public static Object[] toObjectArray(Object valueArray) {
        if (valueArray == null || !valueArray.getClass().isArray()) {
            return null;
        }

        Object[] resArray = null;
        // A primitive array cannot be cast to Object[], so its elements are read one by one
        // through java.lang.reflect.Array.
        if (valueArray.getClass().getComponentType().isPrimitive()) {
            int length = Array.getLength(valueArray);
            resArray = new Object[length];
            for (int i = 0; i < length; i++) {
                resArray[i] = Array.get(valueArray, i);
            }
        } else {
            resArray = ((Object[])valueArray);
        }

        return resArray;
    }

    private static class CompareSizesByArea implements Comparator<Size>, Serializable
    {
        @Override
        public int compare(Size lhs, Size rhs)
        {
            // Compares pixel areas: 1920x1080 (2073600) against 1280x720 (921600) gives 1, and
            // signum reduces the difference to -1, 0 or 1.
            return Integer.signum(lhs.getWidth() * lhs.getHeight() - rhs.getWidth() * rhs.getHeight());
        }

    }

    private static class CompareSizesByIntegerRange implements Comparator<Range<Integer>>, Serializable
    {
        @Override
        public int compare(Range<Integer> lhs, Range<Integer> rhs)
        {
            // Orders by lower bound, then by upper bound: [15,30] sorts before [30,30], and
            // [15,24] before [15,30].
            int lower = Integer.signum(lhs.getLower() - rhs.getLower());
            if (lower == 0) {
                return Integer.signum(lhs.getUpper() - rhs.getUpper());
            }

            return lower;
        }

    }

    /**
     * Source-retention IntDef lets lint check that callers pass SORT_ARRAY_DSC or SORT_ARRAY_ASC;
     * it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SORT_ARRAY_DSC, SORT_ARRAY_ASC})
    public @interface SortOption {}
}

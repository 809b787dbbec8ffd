package net.galdaza.util;

/**
 * Sorting of arrays in place.
 */
public class Sort {

    /**
     * Shell sort of strings in lexical order, ascending or descending.
     */
    public static void shellSort(String[] array, boolean ascending) {
        int sign = ascending ? 1 : -1;
        for (int gap = array.length / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < array.length; i++) {
                String value = array[i];
                int j = i;
                // sign reverses the comparison for descending order; the last pass, with gap 1, is
                // an insertion sort. A null entry throws.
                while (j >= gap && sign * array[j - gap].compareTo(value) > 0) {
                    array[j] = array[j - gap];
                    j -= gap;
                }
                array[j] = value;
            }
        }
    }

}

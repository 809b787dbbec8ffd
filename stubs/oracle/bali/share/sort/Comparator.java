// Replaces the outside interface oracle.bali.share.sort.Comparator; only the member the project
// uses is here.
package oracle.bali.share.sort;

/**
 * Orders two objects for sorting, as SortableTwoDModel sorts a column with it.
 */
public interface Comparator {

    /** Returns a negative number, zero or a positive number as o1 sorts before, with or after o2. */
    int compare(Object o1, Object o2);
}

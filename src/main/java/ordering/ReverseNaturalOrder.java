/*
 * Orders largest first by swapping the compareTo arguments; reversed() returns the natural-order
 * singleton.
 */
package ordering;

import java.util.Comparator;

public final class ReverseNaturalOrder implements Comparator<Comparable<? super Object>> {
    public static final ReverseNaturalOrder INSTANCE = new ReverseNaturalOrder();

    @Override
    public final int compare(Comparable<? super Object> left, Comparable<? super Object> right) {
        // For 2 and 5 this returns 5.compareTo(2), a positive value, so 5 sorts first.
        return right.compareTo(left);
    }

    @Override
    public final Comparator<Comparable<? super Object>> reversed() {
        return NaturalOrder.INSTANCE;
    }
}

/*
 * Compares values by their own compareTo through a shared singleton; reversed() returns the
 * reverse-order singleton.
 */
package ordering;

import java.util.Comparator;

public final class NaturalOrder implements Comparator<Comparable<? super Object>> {
    public static final NaturalOrder INSTANCE = new NaturalOrder();

    @Override
    public final int compare(Comparable<? super Object> left, Comparable<? super Object> right) {
        // A null left argument throws NullPointerException.
        return left.compareTo(right);
    }

    @Override
    public final Comparator<Comparable<? super Object>> reversed() {
        return ReverseNaturalOrder.INSTANCE;
    }
}

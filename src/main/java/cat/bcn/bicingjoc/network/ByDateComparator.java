/*
 * Orders Sample objects by timestamp through one shared, stateless comparator instance.
 */
package cat.bcn.bicingjoc.network;

import cat.bcn.bicingjoc.model.Sample;

import java.util.Comparator;

/**
 * implementation of {@link Comparator} {@code <}{@link Sample}{@code >} to compare two {@link Sample}
 */
public final class ByDateComparator implements Comparator<Sample> {
    public static final ByDateComparator INSTANCE = new ByDateComparator();

    private ByDateComparator() {
    }

    @Override
    public int compare(Sample lhs, Sample rhs) {
        // If either sample or either timestamp is null, the pair is reported as equal instead of
        // throwing.
        if (lhs == null || lhs.getTimestamp() == null
                || rhs == null || rhs.getTimestamp() == null) {

            return 0;
        }
        return lhs.getTimestamp().compareTo(rhs.getTimestamp());
    }
}

/*
 * Pair of two public, mutable values with value-based equality. Both values must be non-null,
 * because equals and hashCode call methods on them.
 */
package com.zenralix.pslocker;

public final class SimplePair<F, S> {
    public F first;
    public S second;

    public SimplePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if (other == this) {
            result = true;
        } else if (other instanceof SimplePair) {
            try {
                SimplePair<F, S> pair = (SimplePair<F, S>) other;
                // Both positions must match by their own equals; one differing value makes the
                // pairs unequal.
                if (first.equals(pair.first) && second.equals(pair.second)) {
                    result = true;
                }
            } catch (ClassCastException e) {
                return false;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // For a first hash of 0 and a second hash of 5: 527 * 31 + 5 = 16342. Changing a field
        // after adding the pair to a hash-based collection changes this value.
        return (first.hashCode() + 527) * 31 + second.hashCode();
    }
}

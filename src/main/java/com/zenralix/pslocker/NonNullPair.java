/*
 * Mutable pair compared by both values. equals and hashCode call methods on first and second, so
 * neither may be null on this side.
 */
package com.zenralix.pslocker;

public final class NonNullPair<F, S> {
    public F first;
    public S second;

    public NonNullPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if (other == this) {
            result = true;
        } else if (other instanceof NonNullPair) {
            try {
                NonNullPair<F, S> pair = (NonNullPair<F, S>) other;
                // Equal only when each position is equal by its own equals; the other pair's
                // values may be null.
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
        // For a first hash of 1 and a second hash of 2: (1 + 527) * 31 + 2 = 16370. Changing a
        // field changes this value.
        return (first.hashCode() + 527) * 31 + second.hashCode();
    }
}

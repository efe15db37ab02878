/*
 * A generic two-field holder whose fields can be reassigned, with equality and hash based on the
 * values of both fields.
 */
package com.zenralix.pslocker;

public final class MutablePair<F, S> {
    public F first;
    public S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (o != this) {
            if (!(o instanceof MutablePair)) {
                equal = false;
            } else {
                MutablePair other;
                try {
                    other = (MutablePair) o;
                } catch (ClassCastException e) {
                    return false;
                }
                // Compares values with this pair's equals, so a null field here throws
                // NullPointerException, while nulls in the other pair just compare unequal.
                if (!this.first.equals(other.first) || !this.second.equals(other.second)) {
                    equal = false;
                }
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // For example, field hashes 1 and 2 give (1 + 527) * 31 + 2 = 16370; the hash changes
        // whenever a field is reassigned.
        return (this.first.hashCode() + 527) * 0x1F + this.second.hashCode();
    }
}

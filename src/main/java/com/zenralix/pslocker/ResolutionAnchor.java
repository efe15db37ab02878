package com.zenralix.pslocker;

/**
 * The solver variable of one anchor: its position, free (0) until a ConstraintSystem row defines it.
 */
public final class ResolutionAnchor {
    public enum ResolutionState {
        UNRESTRICTED, DEFINED
    }

    private ResolutionState state;
    private ConstraintSystem.Row definition;

    public ResolutionAnchor(ResolutionState state) {
        this.state = state;
    }

    /**
     * Both fields are cleared, so a row from an earlier solve cannot be evaluated after reset.
     */
    public void reset() {
        state = ResolutionState.UNRESTRICTED;
        definition = null;
    }

    /**
     * A relaxed row does not replace a strict one; otherwise the latest row defines the variable.
     */
    void define(ConstraintSystem.Row row) {
        if (state == ResolutionState.DEFINED && row.relaxed && !definition.relaxed) {
            return;
        }
        state = ResolutionState.DEFINED;
        definition = row;
    }

    float value() {
        // An undefined variable reads as 0. A defined one re-evaluates its row on each call.
        return state == ResolutionState.DEFINED ? definition.evaluate() : 0f;
    }
}

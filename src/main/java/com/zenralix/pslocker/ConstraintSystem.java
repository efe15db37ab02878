package com.zenralix.pslocker;

import android.support.constraint.solver.Cache;

import java.util.HashSet;

/**
 * A system of equalities between anchor positions. Each row defines one anchor's variable from
 * other variables and a constant; a value is worked out from its row when it is read.
 */
public final class ConstraintSystem {
    private final Cache cache = new Cache();
    /**
     * Anchors already seen by this system; membership decides whether createObjectVariable resets.
     */
    private final HashSet<ConstraintAnchor> registered = new HashSet<ConstraintAnchor>();

    /**
     * subject = constant + the sum of each coefficient times its variable.
     */
    static final class Row {
        final ResolutionAnchor subject;
        final float constant;
        final ResolutionAnchor[] variables;
        final float[] coefficients;
        final boolean relaxed;

        Row(ResolutionAnchor subject, float constant, ResolutionAnchor[] variables, float[] coefficients, boolean relaxed) {
            this.subject = subject;
            this.constant = constant;
            this.variables = variables;
            this.coefficients = coefficients;
            this.relaxed = relaxed;
        }

        float evaluate() {
            float value = constant;
            for (int i = 0; i < variables.length; i++) {
                // Each variable's value is read when needed, so a row is only as current as the
                // rows it reads.
                value += coefficients[i] * variables[i].value();
            }
            return value;
        }
    }

    public void addConstraint(Row row) {
        row.subject.define(row);
    }

    /**
     * The first use of an anchor in this system gives it a fresh variable, or resets its old one.
     */
    public ResolutionAnchor createObjectVariable(ConstraintAnchor anchor) {
        // add returns false for an anchor already seen, so a second use keeps its variable as it
        // is.
        if (registered.add(anchor)) {
            anchor.resetSolverVariable(cache);
        }
        return anchor.resolutionNode;
    }

    /**
     * a = b + margin, or a = margin when b is null. withError makes the row relaxed.
     */
    public static Row createRow(ConstraintSystem system, ResolutionAnchor a, ResolutionAnchor b, int margin, boolean withError) {
        if (b == null) {
            // With no variables the subject is simply the margin, a fixed position.
            return new Row(a, margin, new ResolutionAnchor[0], new float[0], withError);
        }
        return new Row(a, margin, new ResolutionAnchor[] {b}, new float[] {1f}, withError);
    }

    /**
     * a lies at percent of the way from b to c: a = (1 - percent) * b + percent * c.
     */
    public static Row createRowDimensionRatio(ConstraintSystem system, ResolutionAnchor a, ResolutionAnchor b, ResolutionAnchor c, float percent, boolean withError) {
        // With b at 100, c at 300 and percent 0.25: a = 0.75 * 100 + 0.25 * 300 = 150.
        return new Row(a, 0f, new ResolutionAnchor[] {b, c}, new float[] {1f - percent, percent}, withError);
    }

    /**
     * The anchor's solved position, rounded to the nearest pixel.
     */
    public static int getObjectVariableValue(ConstraintAnchor anchor) {
        // An anchor with no variable reads as 0; 12.5 rounds to 13 and -12.5 to -12.
        return anchor.resolutionNode == null ? 0 : Math.round(anchor.resolutionNode.value());
    }
}

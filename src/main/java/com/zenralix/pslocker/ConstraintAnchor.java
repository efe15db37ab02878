/*
 * Models one edge or center point of a layout widget and its optional link to an anchor of another
 * widget, with margin, gone margin, strength and a lazily created resolution node. connect checks
 * that the two anchor types can be joined unless forced, then records the target and its settings.
 * getMargin picks the margin to apply from the visibility of the owner and the target. toString
 * follows the chain of targets and uses a visited set so that a cycle ends the text instead of
 * recursing forever.
 */
package com.zenralix.pslocker;

import android.support.constraint.solver.Cache;
import android.view.View;

import java.util.HashSet;

public final class ConstraintAnchor {
    final Type type;
    final ConstraintWidget owner;
    public int margin = 0;
    ConstraintAnchor target;
    /**
     * A value of -1 means no gone margin. getMargin uses it only when it is at least 0 and the
     * target's owner is GONE.
     */
    int goneMargin = -1;
    /**
     * Starts as NONE, but reset sets STRONG, so a fresh anchor and a reset anchor differ here.
     */
    Strength strength = Strength.NONE;
    ResolutionStrength resolutionStrength = ResolutionStrength.RELAXED;
    int connectionType = 0;
    public ResolutionAnchor resolutionNode;
    int maxDistance = Integer.MAX_VALUE;
    
    public enum Strength {
        NONE, STRONG, WEAK
    }
    
    public enum Type {
        NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y
    }
    
    public enum ResolutionStrength {
        RELAXED, STRICT
    }
    
    public ConstraintAnchor(final ConstraintWidget owner, final Type type) {
        super();
        this.owner = owner;
        this.type = type;
    }
    
    // Creates the resolution node on first use, otherwise resets the existing one.
    public void resetSolverVariable(final Cache cache) {
        if (this.resolutionNode == null) {
            this.resolutionNode = new ResolutionAnchor(ResolutionAnchor.ResolutionState.UNRESTRICTED);
        }
        else {
            this.resolutionNode.reset();
        }
    }
    
    /**
     * The owner's own GONE check comes first and wins over the gone margin. For example, with
     * margin 16 and goneMargin 8, a GONE target gives 8, a GONE owner gives 0, and otherwise the
     * result is 16.
     */
    public int getMargin() {
        if (this.owner.visibility == View.GONE) {
            return 0;
        }
        if (this.goneMargin >= 0 && this.target != null && this.target.owner.visibility == View.GONE) {
            return this.goneMargin;
        }
        return this.margin;
    }
    
    /**
     * Clears the link but leaves resolutionNode and maxDistance as they are. Unlike the null case
     * in connect, this sets strength to STRONG and connectionType to 0.
     */
    public void reset() {
        this.target = null;
        this.margin = 0;
        this.goneMargin = -1;
        this.strength = Strength.STRONG;
        this.connectionType = 0;
        this.resolutionStrength = ResolutionStrength.RELAXED;
    }
    
    public boolean connect(final ConstraintAnchor constraintAnchor, final int margin, final int goneMargin, final Strength strength, final int connectionType, final boolean forced) {
        // Connecting to null acts as a disconnect: it always succeeds, and it marks connectionType
        // as 2 with strength NONE.
        if (constraintAnchor == null) {
            this.target = null;
            this.margin = 0;
            this.goneMargin = -1;
            this.strength = Strength.NONE;
            this.connectionType = 2;
            return true;
        }
        // The compatibility rules for an unforced connect are as follows. For the same type,
        // CENTER is never allowed, BASELINE is allowed only when both owners have a baseline, and
        // other types are allowed. For different types, LEFT/RIGHT accept each other, or CENTER_X
        // on a Guideline. TOP/BOTTOM accept each other, or CENTER_Y on a Guideline. CENTER accepts
        // any type except BASELINE, CENTER_X and CENTER_Y. NONE, BASELINE, CENTER_X and CENTER_Y
        // accept no other type.
        if (!forced) {
            boolean compatible = false;
            decided: {
                rejected: {
                    if (constraintAnchor != null) {
                        final Type type = constraintAnchor.type;
                        if (type == this.type) {
                            if (this.type == Type.CENTER) {
                                break decided;
                            }
                            if (this.type != Type.BASELINE || (constraintAnchor.owner.hasBaseline() && this.owner.hasBaseline())) {
                                compatible = true;
                                break decided;
                            }
                            break decided;
                        }
                        else {
                            switch (this.type) {
                                default: {
                                    compatible = false;
                                    break decided;
                                }
                                case LEFT:
                                case RIGHT: {
                                    final boolean horizontalMatch = type == Type.LEFT || type == Type.RIGHT;
                                    if (constraintAnchor.owner instanceof Guideline) {
                                        compatible = (horizontalMatch || type == Type.CENTER_X);
                                        break decided;
                                    }
                                    compatible = horizontalMatch;
                                    break decided;
                                }
                                case TOP:
                                case BOTTOM: {
                                    final boolean verticalMatch = type == Type.TOP || type == Type.BOTTOM;
                                    if (constraintAnchor.owner instanceof Guideline) {
                                        compatible = (verticalMatch || type == Type.CENTER_Y);
                                        break decided;
                                    }
                                    compatible = verticalMatch;
                                    break decided;
                                }
                                case CENTER: {
                                    if (type == Type.BASELINE) {
                                        break rejected;
                                    }
                                    compatible = false;
                                    if (type == Type.CENTER_X) {
                                        break decided;
                                    }
                                    if (type != Type.CENTER_Y) {
                                        compatible = true;
                                        break decided;
                                    }
                                    break rejected;
                                }
                            }
                        }
                    }
                    compatible = false;
                    break decided;
                }
                compatible = false;
            }
            if (!compatible) {
                return false;
            }
        }
        this.target = constraintAnchor;
        // A zero or negative margin is stored as 0, so -5 becomes 0. The gone margin is stored as
        // given, and -1 turns it off.
        if (margin > 0) {
            this.margin = margin;
        }
        else {
            this.margin = 0;
        }
        this.goneMargin = goneMargin;
        this.strength = strength;
        this.connectionType = connectionType;
        return true;
    }
    
    public boolean isConnected() {
        return this.target != null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.owner.debugName).append(":").append(this.type.toString());
        // The starting anchor is not put in the visited set. For A pointing to B and B pointing
        // back to A, the text is "A:LEFT connected to B:RIGHT connected to A:LEFT connected to
        // <-".
        return sb.append((this.target != null) ? (" connected to " + this.target.describe(new HashSet<ConstraintAnchor>())) : "").toString();
    }

    /**
     * HashSet.add returns false for an anchor already seen, and that ends the chain with "<-".
     */
    private String describe(final HashSet<ConstraintAnchor> set) {
        if (set.add(this)) {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.owner.debugName).append(":").append(this.type.toString());
            return sb.append((this.target != null) ? (" connected to " + this.target.describe(set)) : "").toString();
        }
        return "<-";
    }
}

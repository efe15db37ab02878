package com.zenralix.pslocker;

import android.view.View;

import java.util.ArrayList;

/**
 * A rectangle placed by a ConstraintSystem: it holds its left, top, right and bottom anchors, its
 * position and its size. addToSystem turns its links into rows, resolve reads the solved sides back.
 */
public class ConstraintWidget {
    /**
     * 8 is gone: the widget then takes no room, and links to it drop their margins.
     */
    public int visibility = 0;
    public String debugName;
    // Made here, so they exist before any subclass field initialiser runs.
    public final ConstraintAnchor leftAnchor = new ConstraintAnchor(this, ConstraintAnchor.Type.LEFT);
    public final ConstraintAnchor topAnchor = new ConstraintAnchor(this, ConstraintAnchor.Type.TOP);
    public final ConstraintAnchor rightAnchor = new ConstraintAnchor(this, ConstraintAnchor.Type.RIGHT);
    public final ConstraintAnchor bottomAnchor = new ConstraintAnchor(this, ConstraintAnchor.Type.BOTTOM);
    /**
     * Fixed order left, top, right, bottom; getAnchors hands out this very list, so changes to it
     * reach the widget.
     */
    protected final ArrayList<ConstraintAnchor> anchors = new ArrayList<ConstraintAnchor>();
    public ConstraintWidget parent;
    private int x;
    private int y;
    private int width;
    private int height;

    public ConstraintWidget() {
        anchors.add(leftAnchor);
        anchors.add(topAnchor);
        anchors.add(rightAnchor);
        anchors.add(bottomAnchor);
    }

    /**
     * No baseline anchor is kept, so a BASELINE link between two widgets is never compatible.
     */
    public boolean hasBaseline() {
        return false;
    }

    public ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        switch (type) {
            case LEFT:
                return leftAnchor;
            case TOP:
                return topAnchor;
            case RIGHT:
                return rightAnchor;
            case BOTTOM:
                return bottomAnchor;
            default:
                return null;
        }
    }

    public ArrayList<ConstraintAnchor> getAnchors() {
        return anchors;
    }

    public void addToSystem(ConstraintSystem system, int group) {
        // A gone widget adds with size 0, so both its sides land on the same position or link.
        addAxis(system, leftAnchor, rightAnchor, x, visibility == View.GONE ? 0 : width);
        addAxis(system, topAnchor, bottomAnchor, y, visibility == View.GONE ? 0 : height);
    }

    /**
     * The start side follows its link plus the margin, else it stays at the set position; with only
     * the end side linked, the end follows its link less the margin. The size joins the two sides.
     */
    private static void addAxis(ConstraintSystem system, ConstraintAnchor start, ConstraintAnchor end, int position, int size) {
        ResolutionAnchor startVariable = system.createObjectVariable(start);
        ResolutionAnchor endVariable = system.createObjectVariable(end);
        // Only the end is linked, so the widget hangs from that target: target 500, margin 16 and
        // size 100 give end 484 and start 384.
        if (!start.isConnected() && end.isConnected()) {
            system.addConstraint(ConstraintSystem.createRow(system, endVariable, system.createObjectVariable(end.target), -end.getMargin(), false));
            system.addConstraint(ConstraintSystem.createRow(system, startVariable, endVariable, -size, false));
            return;
        }
        if (start.isConnected()) {
            // A linked start follows its target plus margin; any end link is then not used, and
            // the size alone places the end.
            system.addConstraint(ConstraintSystem.createRow(system, startVariable, system.createObjectVariable(start.target), start.getMargin(), false));
        } else {
            // Unlinked, the start stays at the x or y set before this call.
            system.addConstraint(ConstraintSystem.createRow(system, startVariable, null, position, false));
        }
        system.addConstraint(ConstraintSystem.createRow(system, endVariable, startVariable, size, false));
    }

    public void resolve(ConstraintSystem system, int group) {
        int left = ConstraintSystem.getObjectVariableValue(leftAnchor);
        int top = ConstraintSystem.getObjectVariableValue(topAnchor);
        setX(left);
        setY(top);
        // Width is right minus left after each side is rounded: sides at 10.4 and 110.6 give 10
        // and 111, so width 101.
        setWidth(ConstraintSystem.getObjectVariableValue(rightAnchor) - left);
        setHeight(ConstraintSystem.getObjectVariableValue(bottomAnchor) - top);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

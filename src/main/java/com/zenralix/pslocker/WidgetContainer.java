package com.zenralix.pslocker;

import java.util.ArrayList;

/**
 * A widget that holds others: adding one makes this container its parent, and the container adds
 * and resolves its children together with itself.
 */
public class WidgetContainer extends ConstraintWidget {
    private final ArrayList<ConstraintWidget> children = new ArrayList<ConstraintWidget>();

    public void add(ConstraintWidget child) {
        child.parent = this;
        children.add(child);
    }

    @Override
    public void addToSystem(ConstraintSystem system, int group) {
        super.addToSystem(system, group);
        for (ConstraintWidget child : children) {
            child.addToSystem(system, group);
        }
    }

    @Override
    public void resolve(ConstraintSystem system, int group) {
        super.resolve(system, group);
        for (ConstraintWidget child : children) {
            child.resolve(system, group);
        }
    }
}

package com.zenralix.pslocker;

import android.support.constraint.solver.widgets.Rectangle;

import java.util.ArrayList;

/**
 * One guideline exposes a single anchor: left when vertical, top when horizontal. It is placed by
 * begin, end or percent, whichever was set last.
 */
public final class Guideline extends ConstraintWidget {
  protected float percent = -1F;
  protected int begin = -1;
  protected int end = -1;
  /**
   * Starts on the top anchor to match the default horizontal orientation 0.
   */
  private ConstraintAnchor anchor = topAnchor;
  // 0 is horizontal, 1 is vertical
  int orientation = 0;
  private boolean flipped = false;
  private int relativeBegin = 0;
  private Rectangle helper = new Rectangle();
  private int margin = 8;

  public Guideline() {
    // Inherited anchors are dropped so getAnchors returns only the guideline's own anchor.
    anchors.clear();
    anchors.add(anchor);
  }

  /**
   * Set the orientation of the layout.
   * <p>Can be either 0 (horizontal) or 1 (vertical)</p>
   * @param orientation Orientation of the guideline
   */
  public final void setOrientation(int orientation) {
    // Same orientation returns early and leaves the anchor list untouched.
    if (this.orientation == orientation) {
      return;
    }
    this.orientation = orientation;
    anchors.clear();
    if (this.orientation == 1) {
      anchor = leftAnchor;
    } else {
      anchor = topAnchor;
    }
    anchors.add(anchor);
  }

  /**
   * @return Returns the orientation of the guideline
   */
  public final int getOrientation() {
    return orientation;
  }

  /**
   * Only anchor types along the guideline's own axis return its anchor. Every other type gives
   * null.
   */
  @Override public final ConstraintAnchor getAnchor(ConstraintAnchor.Type anchorType) {
    switch (anchorType) {
      case LEFT:
      case RIGHT:
        if (orientation == 1) {
          return anchor;
        }
        break;
      case TOP:
      case BOTTOM:
        if (orientation == 0) {
          return anchor;
        }
        break;
      default:
        break;
    }
    return null;
  }

  @Override public final ArrayList<ConstraintAnchor> getAnchors() {
    return anchors;
  }

  /**
   * Sets the percent distance with which this guideline will position itself
   * @param percent Percent distance
   */
  public final void setPercent(float percent) {
    // Values of -1 or lower are ignored. A valid percent clears begin and end, so only one mode
    // stays active.
    if (percent > -1f) {
      this.percent = percent;
      this.begin = -1;
      this.end = -1;
    }
  }

  /**
   * Sets the fixed distance at which this guideline will position itself from the
   * top/left of its parent.
   *
   * @param margin fixed distance in pixels
   */
  public final void setBegin(int margin) {
    // Negative margins are ignored, while 0 is accepted. This also clears percent and end.
    if (margin >= 0) {
      this.percent = -1;
      this.begin = margin;
      this.end = -1;
    }
  }

  /**
   * Sets the fixed distance at which this guideline will position itself from the
   * bottom/right of its parent.
   *
   * @param margin fixed distance in pixels
   */
  public final void setEnd(int margin) {
    if (margin >= 0) {
      this.percent = -1;
      this.begin = -1;
      this.end = margin;
    }
  }

  /**
   * Returns the actual percentage used to position this guideline, or -1 if not used.
   */
  public final float getPercent() {
    return percent;
  }

  /**
   * Returns the fixed distance from the top/left of the parent, or -1 if not used.
   */
  public final int getBegin() {
    return begin;
  }

  /**
   * Returns the fixed distance from the bottom/right of the parent, or -1 if not used.
   */
  public final int getEnd() {
    return end;
  }

  /**
   * Precedence is begin, then end, then percent. With all three at -1 no constraint is added, and
   * without a parent nothing is added.
   */
  @Override
  public final void addToSystem(ConstraintSystem system, int group) {
    WidgetContainer parentContainer = (WidgetContainer) parent;
    if (parentContainer == null) {
      return;
    }
    ConstraintAnchor target = parentContainer.getAnchor(ConstraintAnchor.Type.LEFT);
    ConstraintAnchor parentRight = parentContainer.getAnchor(ConstraintAnchor.Type.RIGHT);
    if (orientation == 0) {
      target = parentContainer.getAnchor(ConstraintAnchor.Type.TOP);
      parentRight = parentContainer.getAnchor(ConstraintAnchor.Type.BOTTOM);
    }
    if (begin != -1) {
      system.addConstraint(
          ConstraintSystem.createRow(system, system.createObjectVariable(anchor),
              system.createObjectVariable(target), begin, false));
    } else if (end != -1) {
      // End is measured from the parent's right or bottom anchor, so it is passed negated.
      system.addConstraint(
          ConstraintSystem.createRow(system, system.createObjectVariable(anchor),
              system.createObjectVariable(parentRight), -end, false));
    } else if (percent != -1) {
      system.addConstraint(ConstraintSystem
          .createRowDimensionRatio(system, system.createObjectVariable(anchor),
              system.createObjectVariable(target), system.createObjectVariable(parentRight),
              percent, flipped));
    }
  }

  /**
   * Produces a zero-thickness line spanning the parent's full size on the other axis.
   */
  @Override
  public final void resolve(ConstraintSystem system, int group) {
    if (parent == null) {
      return;
    }
    int start = ConstraintSystem.getObjectVariableValue(anchor);
    if (orientation == 1) {
      setX(start);
      setY(0);
      setHeight(parent.getHeight());
      setWidth(0);
    } else {
      setX(0);
      setY(start);
      setWidth(parent.getWidth());
      setHeight(0);
    }
  }
}

package widget.solver;

import solver.LinearSystem;

public class Optimizer {

  public static final boolean flags[] = new boolean[3];

  /**
   * Pins a MATCH_PARENT widget straight to the container edges instead of leaving it to the
   * solver, but only on an axis where the container is not WRAP_CONTENT, since a wrapping
   * container has no fixed size to fill. Both resolutions start at -1 and become 2 only for an
   * axis fixed here.
   */
  public static void optimizeMatchParent(ConstraintContainer container, LinearSystem system,
          ConstraintWidget widget) {
    widget.horizontalResolution = -1;
    ConstraintAnchor baseline = widget.baseline;
    ConstraintAnchor bottom = widget.bottom;
    ConstraintAnchor top = widget.top;
    ConstraintAnchor right = widget.right;
    ConstraintAnchor left = widget.left;
    widget.verticalResolution = -1;
    if (container.dimensionBehaviors[0] != ConstraintWidget.DimensionBehavior.WRAP_CONTENT
            && widget.dimensionBehaviors[0] == ConstraintWidget.DimensionBehavior.MATCH_PARENT) {
      int l = left.margin;
      // The right edge is measured from the container width, so with width 400 and margins 8 and 8
      // the edges are 8 and 392 and the width is 384.
      int r = container.getWidth() - right.margin;
      left.solverVariable = system.createObjectVariable(left);
      right.solverVariable = system.createObjectVariable(right);
      system.addEquality(left.solverVariable, l);
      system.addEquality(right.solverVariable, r);
      widget.horizontalResolution = 2;
      widget.x = l;
      widget.width = r - l;
      // A margin sum larger than the container gives a negative span; the minimum width then
      // overrides it, though the solver equalities stay at l and r.
      if (widget.width < widget.minWidth) {
        widget.width = widget.minWidth;
      }
    }
    if (container.dimensionBehaviors[1] != ConstraintWidget.DimensionBehavior.WRAP_CONTENT
            && widget.dimensionBehaviors[1] == ConstraintWidget.DimensionBehavior.MATCH_PARENT) {
      int top_target = top.margin;
      int bottom_target = container.getHeight() - bottom.margin;
      top.solverVariable = system.createObjectVariable(top);
      bottom.solverVariable = system.createObjectVariable(bottom);
      system.addEquality(top.solverVariable, top_target);
      system.addEquality(bottom.solverVariable, bottom_target);
      // visibility 8 means the widget is gone
      if (widget.baselineDistance > 0 || widget.visibility == 8) {
        baseline.solverVariable = system.createObjectVariable(baseline);
        system.addEquality(baseline.solverVariable, top_target + widget.baselineDistance);
      }
      widget.verticalResolution = 2;
      widget.y = top_target;
      widget.height = bottom_target - top_target;
      if (widget.height < widget.minHeight) {
        widget.height = widget.minHeight;
      }
    }
  }

  /**
   * True only when every bit of type is set in value; a type of 0 always matches.
   */
  public static final boolean hasFlag(int value, int type) {
    int actual = value & type;
    return (actual == type);
  }
}

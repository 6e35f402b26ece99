/*
 * Static helpers for constraint solving: one writes a match-parent widget's edges straight into
 * the linear system, the other tests bit flags. optimizeMatchParent handles each axis on its own,
 * and only when the container does not wrap content on that axis. It records which axes it
 * resolved in the widget's resolution fields.
 */
package widget.solver;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

public class Optimizer {

  /**
   * A static array of three flags, shared by every caller.
   */
  public static final boolean flags[] = new boolean[3];

  public static void optimizeMatchParent(ConstraintWidgetContainer container, LinearSystem system,
          ConstraintWidget widget) {
    // Both resolutions start at -1 and become 2 only for an axis resolved below.
    widget.mHorizontalResolution = -1;
    ConstraintAnchor baseline = widget.mBaseline;
    ConstraintAnchor bottom = widget.mBottom;
    ConstraintAnchor top = widget.mTop;
    ConstraintAnchor right = widget.mRight;
    ConstraintAnchor left = widget.mLeft;
    widget.mVerticalResolution = -1;
    if (container.mListDimensionBehaviors[ConstraintWidget.HORIZONTAL] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
            && widget.mListDimensionBehaviors[ConstraintWidget.HORIZONTAL] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
      // Example: a container width of 400 with a left margin of 8 and a right margin of 16 fixes
      // left at 8 and right at 384, a span of 376.
      int l = left.mMargin;
      int r = container.getWidth() - right.mMargin;
      // createObjectVariable also stores the variable on the anchor.
      system.addEquality(system.createObjectVariable(left), l);
      system.addEquality(system.createObjectVariable(right), r);
      widget.mHorizontalResolution = 2;
      widget.setHorizontalDimension(l, r);
    }
    if (container.mListDimensionBehaviors[ConstraintWidget.VERTICAL] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
            && widget.mListDimensionBehaviors[ConstraintWidget.VERTICAL] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
      int top_target = top.mMargin;
      int bottom_target = container.getHeight() - bottom.mMargin;
      system.addEquality(system.createObjectVariable(top), top_target);
      system.addEquality(system.createObjectVariable(bottom), bottom_target);
      // The baseline gets its own equality at top plus the baseline distance, but only when that
      // distance is positive or the widget is GONE.
      if (widget.getBaselineDistance() > 0 || widget.getVisibility() == ConstraintWidget.GONE) {
        system.addEquality(system.createObjectVariable(baseline), top_target + widget.getBaselineDistance());
      }
      widget.mVerticalResolution = 2;
      widget.setVerticalDimension(top_target, bottom_target);
    }
  }

  public static final boolean hasFlag(int value, int type) {
    // True only if every bit of type is also set in value: value 6 with type 2 gives true, value 6
    // with type 10 gives false, and type 0 always gives true.
    int actual = value & type;
    return (actual == type);
  }
}

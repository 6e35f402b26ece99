/*
 * Helper that sizes itself around its first child plus padding and, in the solver, pins that child
 * to its own four edges.
 */
package widget.solver;

import android.view.View.MeasureSpec;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

public class Layer extends HelperWidget {

  @Override
  public final void measure(int widthMode, int width, int heightMode, int height) {
    int w = paddingLeft + paddingRight;
    int h = paddingTop + paddingBottom;
    if (mWidgetsCount > 0) {
      // Only mWidgets[0] counts toward the size; any further children are ignored.
      w += mWidgets[0].getWidth();
      h += mWidgets[0].getHeight();
    }
    w = Math.max(mMinWidth, w);
    h = Math.max(mMinHeight, h);
    // Example: padding 4 and 4, child width 100 and minimum width 0 give w = 108. AT_MOST 80 then
    // yields 80, UNSPECIFIED yields 108, EXACTLY 200 keeps 200, and any other mode yields 0.
    if (widthMode != MeasureSpec.EXACTLY) {
      if (widthMode == MeasureSpec.AT_MOST) {
        width = Math.min(w, width);
      } else if (widthMode == MeasureSpec.UNSPECIFIED) {
        width = w;
      } else {
        width = 0;
      }
    }
    if (heightMode != MeasureSpec.EXACTLY) {
      if (heightMode == MeasureSpec.AT_MOST) {
        height = Math.min(h, height);
      } else if (heightMode == MeasureSpec.UNSPECIFIED) {
        height = h;
      } else {
        height = 0;
      }
    }
    // The result goes both to the measured fields and to the widget's own width and height.
    measuredWidth = width;
    measuredHeight = height;
    setWidth(measuredWidth);
    setHeight(measuredHeight);
    hasChildren = (mWidgetsCount > 0);
  }

  @Override
  public final void addToSolver(LinearSystem system, boolean optimize) {
    // The base constraints are added first, and then the child's anchors are replaced.
    super.addToSolver(system, optimize);
    if (mWidgetsCount > 0) {
      ConstraintWidget widget = mWidgets[0];
      // Clearing the old anchors first keeps earlier links from fighting the new ones. A 0.5 bias
      // on both axes and zero margins then tie the child to the layer's bounds.
      widget.resetAnchors();
      widget.setHorizontalBiasPercent(0.5f);
      widget.setVerticalBiasPercent(0.5f);
      widget.connect(ConstraintAnchor.Type.LEFT, this, ConstraintAnchor.Type.LEFT, 0);
      widget.connect(ConstraintAnchor.Type.RIGHT, this, ConstraintAnchor.Type.RIGHT, 0);
      widget.connect(ConstraintAnchor.Type.TOP, this, ConstraintAnchor.Type.TOP, 0);
      widget.connect(ConstraintAnchor.Type.BOTTOM, this, ConstraintAnchor.Type.BOTTOM, 0);
    }
  }
}

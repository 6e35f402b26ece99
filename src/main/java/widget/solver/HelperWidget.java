/*
 * Base for helper widgets. It holds padding, offset and measured-size fields for subclasses to
 * fill in, and measures a child through the parent container's measurer. measure is an empty hook
 * that Layer overrides. measureChild fills one reused Measure object, hands it to the measurer and
 * copies the results onto the child.
 */
package widget.solver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

public class HelperWidget extends androidx.constraintlayout.core.widgets.HelperWidget {
  public int paddingTop = 0;
  public int paddingBottom = 0;
  public int offsetX = 0;
  public int offsetY = 0;
  public int paddingLeft = 0;
  public int paddingRight = 0;
  public boolean hasChildren = false;
  public int measuredWidth = 0;
  public int measuredHeight = 0;
  /**
   * A single Measure shared by every measureChild call on this helper, so its results must be read
   * before the next call.
   */
  public final BasicMeasure.Measure measureResult = new BasicMeasure.Measure();
  /**
   * Taken from the parent container on the first measureChild call and kept after that.
   */
  public BasicMeasure.Measurer measurer = null;

  /**
   * Does nothing here; subclasses set measuredWidth, measuredHeight and their own size.
   */
  public void measure(int widthSpec, int widthSize, int heightSpec, int heightSize) {
  }

  public final void measureChild(ConstraintWidget widget, ConstraintWidget.DimensionBehaviour horizontalBehavior,
          int horizontalSize, ConstraintWidget.DimensionBehaviour verticalBehavior, int verticalSize) {
    // Take the measurer from the parent container until one is available
    while (true) {
      if (measurer != null) {
        break;
      } else if (getParent() == null) {
        break;
      }
      // The parent must be a ConstraintWidgetContainer, or this cast throws ClassCastException.
      measurer = ((ConstraintWidgetContainer) getParent()).getMeasurer();
    }

    BasicMeasure.Measure measure = measureResult;
    measure.horizontalBehavior = horizontalBehavior;
    measure.verticalBehavior = verticalBehavior;
    measure.horizontalDimension = horizontalSize;
    measure.verticalDimension = verticalSize;
    measurer.measure(widget, measure);
    // Copies the measured width, height, baseline flag and baseline distance from the measurer's
    // output onto the child.
    widget.setWidth(measure.measuredWidth);
    widget.setHeight(measure.measuredHeight);
    widget.setHasBaseline(measure.measuredHasBaseline);
    widget.setBaselineDistance(measure.measuredBaseline);
  }

  public final void invalidateChildren() {
    // Only the first mWidgetsCount slots are read, and null slots are skipped.
    for (int i = 0; i < mWidgetsCount; i++) {
      ConstraintWidget widget = mWidgets[i];
      if (widget != null)
        widget.setInVirtualLayout(true);
    }
  }
}

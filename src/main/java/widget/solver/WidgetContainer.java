/*
 * A ConstraintWidget that owns a list of child widgets and passes reset, solver-variable reset and
 * helper updates down to them.
 */
package widget.solver;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {

  public ArrayList<ConstraintWidget> children = new ArrayList<>();

  public WidgetContainer() {
  }


  public WidgetContainer(int x, int y, int width, int height) {
    super(x, y, width, height);
  }

  public WidgetContainer(int width, int height) {
    super(width, height);
  }

  @Override public void reset() {
    // Children are cleared before the base reset, so the container drops them along with its own
    // state.
    children.clear();
    super.reset();
  }

  @Override
  public final void resetSolverVariables(Cache solverBase) {
    super.resetSolverVariables(solverBase);
    // The size is read once, so the list must not change while the children are being reset.
    int count = children.size();
    for (int i = 0; i < count; i++) {
      ConstraintWidget widget = children.get(i);
      widget.resetSolverVariables(solverBase);
    }
  }


  /**
   * Visits only nested WidgetContainers, recursing to any depth; other widgets get no call here.
   * The null test covers the public children field, which callers can replace.
   */
  public void updateHelpers() {
    ArrayList<ConstraintWidget> childrenToUpdate = children;
    if (childrenToUpdate != null) {
      int size = childrenToUpdate.size();
      for (int i = 0; i < size; i++) {
        ConstraintWidget widget = children.get(i);
        if (widget instanceof WidgetContainer) {
          ((WidgetContainer)widget).updateHelpers();
        }
      }
    }
  }
}

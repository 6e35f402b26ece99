/*
 * Runs the Layer, HelperWidget and Optimizer copies against constraintlayout-core widgets on the
 * plain JVM, with no Android views. Each test builds a small widget tree inside a container, then
 * checks the sizes and positions that the copy computes or hands to the core solver.
 */
package widget.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

import org.junit.Test;

/** The solver copies on the real constraintlayout-core widgets, on the plain JVM. */
public class SolverWidgetsTest {

    @Test
    public void layerWrapsItsFirstChildAndCentresItInTheSolver() {
        ConstraintWidgetContainer root = new ConstraintWidgetContainer(0, 0, 400, 400);
        ConstraintWidget child = new ConstraintWidget(100, 50);
        Layer layer = new Layer();
        // Horizontal padding adds to the child's width: 100 + 10 + 30 gives the layer width of
        // 140.
        layer.paddingLeft = 10;
        layer.paddingRight = 30;
        layer.paddingTop = 4;
        layer.add(child);
        root.add(layer);
        // The child is added to both the layer and the root, so the solver also lays it out under
        // root.layout().
        root.add(child);
        layer.connect(ConstraintAnchor.Type.LEFT, root, ConstraintAnchor.Type.LEFT, 20);
        layer.connect(ConstraintAnchor.Type.TOP, root, ConstraintAnchor.Type.TOP, 40);

        // Width is unbounded, so the layer takes its natural 140; height is at most 30, so it is
        // capped below the 50-high child.
        layer.measure(MeasureSpec.UNSPECIFIED, 0, MeasureSpec.AT_MOST, 30);
        assertEquals(140, layer.getWidth());
        assertEquals(30, layer.getHeight());
        assertTrue(layer.hasChildren);

        root.layout();
        // The child is centred in the layer's box without regard to padding: x = 20 + 20 = 40, and
        // y = 40 + (-20)/2 = 30, which is above the layer's top because the child is taller.
        assertEquals(20 + (140 - 100) / 2, child.getX());
        assertEquals(40 + (30 - 50) / 2, child.getY());
    }

    @Test
    public void helperMeasuresChildrenThroughTheContainersMeasurer() {
        ConstraintWidgetContainer root = new ConstraintWidgetContainer(0, 0, 400, 400);
        root.setMeasurer(new BasicMeasure.Measurer() {
            @Override
            public void measure(ConstraintWidget widget, BasicMeasure.Measure measure) {
                // Reports twice the requested width, so a fixed 30 measures as 60, along with a
                // height of 7 and a baseline of 5.
                measure.measuredWidth = measure.horizontalDimension * 2;
                measure.measuredHeight = 7;
                measure.measuredHasBaseline = true;
                measure.measuredBaseline = 5;
            }

            @Override
            public void didMeasures() {
            }
        });
        HelperWidget helper = new HelperWidget();
        ConstraintWidget child = new ConstraintWidget();
        root.add(helper);
        helper.add(child);

        // Width is fixed at 30 and height wraps; the sizes come back only through the container's
        // measurer.
        helper.measureChild(child, ConstraintWidget.DimensionBehaviour.FIXED, 30, ConstraintWidget.DimensionBehaviour.WRAP_CONTENT, 0);
        assertEquals(60, child.getWidth());
        assertEquals(7, child.getHeight());
        assertTrue(child.hasBaseline());
        assertEquals(5, child.getBaselineDistance());

        helper.invalidateChildren();
        assertTrue(child.isInVirtualLayout());
    }

    @Test
    public void matchParentIsPinnedToTheContainerOnlyOnFixedAxes() {
        ConstraintWidgetContainer root = new ConstraintWidgetContainer(0, 0, 400, 300);
        root.setVerticalDimensionBehaviour(ConstraintWidget.DimensionBehaviour.WRAP_CONTENT);
        ConstraintWidget widget = new ConstraintWidget(10, 10);
        root.add(widget);
        widget.setHorizontalDimensionBehaviour(ConstraintWidget.DimensionBehaviour.MATCH_PARENT);
        widget.setVerticalDimensionBehaviour(ConstraintWidget.DimensionBehaviour.MATCH_PARENT);
        widget.connect(ConstraintAnchor.Type.LEFT, root, ConstraintAnchor.Type.LEFT, 8);
        widget.connect(ConstraintAnchor.Type.RIGHT, root, ConstraintAnchor.Type.RIGHT, 8);

        // Horizontally the widget is pinned between the root's edges, giving x 8 and width 400 - 8
        // - 8 = 384. The root's height wraps, so the vertical axis is left unresolved.
        Optimizer.optimizeMatchParent(root, new LinearSystem(), widget);
        assertEquals(2, widget.mHorizontalResolution);
        assertEquals(8, widget.getX());
        assertEquals(384, widget.getWidth());
        assertEquals(-1, widget.mVerticalResolution);
        // hasFlag needs every bit of the mask: 1011 has both low bits set, while 1001 lacks the
        // 0010 bit.
        assertTrue(Optimizer.hasFlag(0b1011, 0b0011));
        assertTrue(!Optimizer.hasFlag(0b1001, 0b0011));
    }

}

/*
 * A ConstraintHelper that reads android:visibility and android:elevation from its layout
 * attributes and turns each one it finds into a flag. When it is attached to a ConstraintLayout,
 * it copies its own visibility onto every referenced view and adds its positive elevation to each
 * view's translationZ. Later setVisibility and setElevation calls re-run applyLayoutFeatures on
 * the parent, so the referenced views keep following the helper. onConstraintUpdate has an empty
 * body here and is left for subclasses to fill in.
 */
package app.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.R;

import widget.solver.HelperWidget;

public abstract class ReferencedViewHelper extends ConstraintHelper {
    /**
     * Set to true only by init when the XML declares android:visibility; nothing in this class
     * sets it back to false.
     */
    public boolean applyVisibility;
    public boolean applyElevation;

    public ReferencedViewHelper(Context context) {
        super(context);
    }

    public ReferencedViewHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ReferencedViewHelper(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public final void applyLayoutFeaturesInConstraintSet(ConstraintLayout constraintLayout) {
        // Routes ConstraintSet application through the same applyLayoutFeatures path that
        // setVisibility and setElevation use, so both paths treat the referenced views the same
        // way.
        applyLayoutFeatures(constraintLayout);
    }

    @Override
    public void init(AttributeSet attributeSet) {
        // The base helper handles its own attributes first, and the flags are read afterwards.
        super.init(attributeSet);
        if (attributeSet != null) {
            // Only android:visibility and android:elevation are acted on; any other attribute present
            // leaves both flags unchanged.
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, R.styleable.ConstraintLayout_Layout);
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int index = typedArray.getIndex(i);
                // Attribute indices that turn on visibility / elevation propagation
                if (index == R.styleable.ConstraintLayout_Layout_android_visibility) {
                    this.applyVisibility = true;
                    continue;
                }
                if (index != R.styleable.ConstraintLayout_Layout_android_elevation) {
                    continue;
                }
                this.applyElevation = true;
            }
            // The TypedArray is recycled once the loop ends, so it must not be read after this
            // line.
            typedArray.recycle();
        }
    }

    /**
     * Empty hook; subclasses override it to react to a constraint update.
     */
    public void onConstraintUpdate(HelperWidget helperWidget, int first, int second) {
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A helper with neither flag set leaves its referenced views untouched on attach.
        if (this.applyVisibility || this.applyElevation) {
            ViewParent parent = this.getParent();
            // Only a ConstraintLayout parent can resolve the referenced ids through getViewById;
            // under any other parent nothing happens.
            if (parent instanceof ConstraintLayout) {
                ConstraintLayout layout = (ConstraintLayout) parent;
                int visibility = this.getVisibility();
                float elevation = this.getElevation();
                // Only the first mCount entries of mIds are used.
                for (int i = 0; i < this.mCount; ++i) {
                    View view = layout.getViewById(this.mIds[i]);
                    // An id with no matching view in the layout is skipped.
                    if (view == null) continue;
                    if (this.applyVisibility) {
                        view.setVisibility(visibility);
                    }
                    // The elevation is added to the view's translationZ, not assigned to it. For
                    // example, translationZ 2f plus helper elevation 4f gives 6f. An elevation of
                    // zero or below leaves translationZ as it is.
                    if (!this.applyElevation || elevation <= 0.0f) continue;
                    view.setTranslationZ(view.getTranslationZ() + elevation);
                }
            }
        }
    }

    /**
     * Re-applies the layout features so referenced views can follow the new elevation; a detached
     * helper only updates itself.
     */
    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        Object parent = this.getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            this.applyLayoutFeatures((ConstraintLayout)parent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The parent's applyLayoutFeatures runs after the helper's own visibility has changed.
        super.setVisibility(visibility);
        Object parent = this.getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            this.applyLayoutFeatures((ConstraintLayout)parent);
        }
    }
}

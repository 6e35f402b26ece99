/*
 * Checks that a ReferencedViewHelper subclass built from an attribute set applies the XML
 * visibility and elevation to the views whose ids it references. It also checks that a later
 * change to the helper's own visibility still reaches them.
 */
package app.constraint;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferencedViewHelperTest {
    /**
     * Subclass that exposes the two-argument constructor, so the test can build the helper from an
     * attribute set.
     */
    public static final class Helper extends ReferencedViewHelper {
        public Helper(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }
    }

    @Test
    public void xmlVisibilityAndElevationReachTheReferencedViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout layout = new ConstraintLayout(activity);
        View a = new View(activity);
        a.setId(101);
        View b = new View(activity);
        b.setId(102);
        layout.addView(a);
        layout.addView(b);
        // "4px" is four pixels, which is why the expected translationZ below is 4.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.visibility, "gone")
                .addAttribute(android.R.attr.elevation, "4px")
                .build();
        Helper helper = new Helper(activity, attrs);
        helper.setReferencedIds(new int[] {101, 102});
        layout.addView(helper);

        // The asserts follow setContentView, which attaches the layout; by then the helper's
        // values must be on both referenced views.
        activity.setContentView(layout);
        assertEquals(View.GONE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());
        assertEquals(4f, a.getTranslationZ(), 0.001f);

        // The helper's own visibility change is expected to carry over to b as well.
        helper.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, b.getVisibility());
    }
}

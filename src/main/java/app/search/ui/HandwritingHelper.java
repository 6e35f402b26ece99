/*
 * Static helpers for stylus handwriting. One marks an EditText as a handwriting delegate; the
 * other widens a SearchBar's handwriting area only to the left and right, with top and bottom
 * offsets fixed at zero.
 */
package app.search.ui;

import android.widget.EditText;

import com.google.android.material.search.SearchBar;

public final class HandwritingHelper {

    public static void enableHandwritingDelegate(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }

    public static void setHandwritingBoundsOffsets(SearchBar searchBar, float offsetLeft, float offsetRight) {
        searchBar.setHandwritingBoundsOffsets(offsetLeft, 0.0f, offsetRight, 0.0f);
    }
}

package app.search.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.lantavo.spark.dpweb.ui.JsWebViewActivity;
import com.lantavo.spark.dpweb.ui.JsWebViewFragment;
import com.google.android.material.search.SearchView;

public final class TouchInterceptListener implements View.OnTouchListener {

    public final int mode;

    /**
     * mode 0 consumes every touch. Any other value adjusts parent interception and then lets the
     * touch through.
     * Modes 1 and 2 are the WebView listeners of {@link JsWebViewActivity} and
     * {@link JsWebViewFragment}.
     */
    public TouchInterceptListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.mode != 0) {
            // Down and move keep the parent from intercepting; up and cancel release it.
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_MOVE) {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returns false, so the view still gets its own handling of the event.
            return false;
        }
        // Returns true, so the touch is consumed here.
        return true;
    }
}

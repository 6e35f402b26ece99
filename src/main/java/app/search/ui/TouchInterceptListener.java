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
     */
    public TouchInterceptListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.mode != 0) {
            if (this.mode == 1) {
                JsWebViewActivity.Companion companion = JsWebViewActivity.Companion;
            } else {
                JsWebViewFragment.Companion companion = JsWebViewFragment.Companion;
            }
            // Down and move keep the parent from intercepting; up and cancel release it.
            int actionMasked = motionEvent.getActionMasked();
            // 0 is ACTION_DOWN and 2 is ACTION_MOVE; below, 1 is ACTION_UP and 3 is ACTION_CANCEL.
            if (actionMasked == 0 || actionMasked == 2) {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            } else if (actionMasked == 1 || actionMasked == 3) {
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

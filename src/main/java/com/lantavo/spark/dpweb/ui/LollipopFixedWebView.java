/*
 * Web view type that adds nothing to BridgeWebView; its three constructors forward to the matching
 * superclass constructors for inflation or building in code.
 */
package com.lantavo.spark.dpweb.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.lantavo.spark.dpweb.BridgeWebView;

public class LollipopFixedWebView extends BridgeWebView {

    public LollipopFixedWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LollipopFixedWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * PreloadWebView builds its views through this constructor with a MutableContextWrapper.
     */
    public LollipopFixedWebView(Context context) {
        super(context);
    }
}

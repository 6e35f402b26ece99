/*
 * Click handler for one mini-app entry: keeps the app id and activity given at construction, and
 * on each click asks DPSDK for that app and opens it there.
 */
package app.authcode;

import android.view.View;

import com.lantavo.en.sparkapp.ui.activity.MainActivity;
import com.lantavo.spark.dpweb.web.DPSDK;

/**
 * Opens the entry's mini-app at its home page.
 */
public final class EntryClickListener implements View.OnClickListener {
    public final String appId;
    public final MainActivity activity;

    public EntryClickListener(String appId, MainActivity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DPSDK.INSTANCE.getDPApp(appId).open(activity, null);
    }
}

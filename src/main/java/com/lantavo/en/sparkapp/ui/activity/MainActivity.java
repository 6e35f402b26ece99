/*
 * Home screen of the app: it sets up an edge-to-edge window, colors a keyword in the headline,
 * starts an auth-code task in the activity's lifecycle scope, then asks DPSDK to update its
 * configuration. The flight and hotel entry views are handed to the config callback. bindEntry
 * shows an entry, and wires its click and custom-event listeners, only when its app id is in the
 * configured set.
 */
package com.lantavo.en.sparkapp.ui.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.lantavo.en.sparkapp.R;
import com.lantavo.spark.dpweb.web.DPSDK;

import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import app.authcode.ConfigFailureCallback;
import app.authcode.ConfigCallback;
import app.authcode.EntryClickListener;
import app.authcode.HomeAuthCodeTask;

import web.bridge.CustomEventHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MainActivity extends AppCompatActivity {

    public final String logTag = "tag";

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Precondition: configuredIds is non-null. An id missing from the set hides the view with GONE
     * and attaches no listeners, so a hidden view keeps whatever listener an earlier call gave it.
     */
    public final void bindEntry(View view, String appId, Set<String> configuredIds) {
        boolean isEntryConfigured = configuredIds.contains(appId);
        view.setVisibility(isEntryConfigured ? View.VISIBLE : View.GONE);
        if (!isEntryConfigured) {
            return;
        }
        DPSDK.INSTANCE.getDPApp(appId).setCustomEventListener(new CustomEventHandler(appId));
        view.setOnClickListener(new EntryClickListener(appId, this));
    }

    @Override
    public final void finish() {
        Log.e("bxj", "finish");
        super.finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Content draws behind the system bars. With the transparent status bar and the
        // light-status-bar appearance below, the status icons are drawn dark over the layout.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(this.getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);

        setContentView(R.layout.activity_main);
        final TextView tvBuild = findViewById(R.id.tv_build);
        final String text = "Build travel experiences with DP SDK";
        String keyword = "travel experiences";
        SpannableString spannableString = new SpannableString(text);
        // The search is case-sensitive. Here start is 6, so the span covers characters 6 to 24,
        // the 18 characters of the keyword. If the keyword is not found, the text stays uncolored.
        int start = StringsKt.indexOf(text, keyword, 0, false);
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.keyword_color)), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvBuild.setText(spannableString);
        // The task runs in the lifecycle scope, so it is cancelled when the activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new HomeAuthCodeTask(this).run(continuation));

        View flightEntry = findViewById(R.id.flight_entry);
        View hotelEntry = findViewById(R.id.hotel_entry);

        Log.e(this.logTag, "updateConfig request start: source=MainActivity.onCreate");
        // Both entry views go to the success callback, and the failure callback receives the
        // activity.
        DPSDK.INSTANCE.updateConfig(
                new ConfigCallback(this, flightEntry, hotelEntry),
                new ConfigFailureCallback(2, this)
        );
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    static {
        new Companion(null);
    }
}

package app.authcode;

import android.view.View;

import com.lantavo.en.sparkapp.ui.activity.MainActivity;
import com.lantavo.spark.dpweb.web.DPSDK;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Success callback of MainActivity's config update: shows the flight and hotel entries whose app
 * ids the stored config holds. DPSDK calls it on a network thread, so the views are bound on the UI
 * thread.
 */
public final class ConfigCallback implements Function0<Unit> {
    /** The entries' mini-app ids, keys of the served config; the settings below override them. */
    public static final String FLIGHT_APP_ID = "flight";
    public static final String HOTEL_APP_ID = "hotel";

    public final MainActivity activity;
    public final View flightEntry;
    public final View hotelEntry;

    public ConfigCallback(MainActivity activity, View flightEntry, View hotelEntry) {
        this.activity = activity;
        this.flightEntry = flightEntry;
        this.hotelEntry = hotelEntry;
    }

    @Override
    public final Unit invoke() {
        DPSDK.INSTANCE.getDPApps(apps -> {
            activity.runOnUiThread(() -> {
                // A set property replaces the default id for that entry. Both entries are checked
                // against the same key set of the delivered apps.
                activity.bindEntry(flightEntry, System.getProperty("sparkapp.flightAppId", FLIGHT_APP_ID), apps.keySet());
                activity.bindEntry(hotelEntry, System.getProperty("sparkapp.hotelAppId", HOTEL_APP_ID), apps.keySet());
            });
            return Unit.INSTANCE;
        }, null);
        // The returned Unit only completes the Function0 contract. The entries are bound later,
        // when getDPApps answers.
        return Unit.INSTANCE;
    }
}

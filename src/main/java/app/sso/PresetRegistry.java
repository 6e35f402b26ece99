/*
 * Builds, once at class load, a fixed registry of two ApiEndpoint presets keyed fastTrack and
 * lounge and exposes it as DEFAULTS. Each preset gets a name, a path, a map of parameter values
 * and a list of parameter names.
 */
package app.sso;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Map;

public final class PresetRegistry {
    public static final Object NONE = null;
    public static final Companion Companion = new Companion(null);
    public static final PresetRegistry DEFAULTS;
    public final Map<String, ApiEndpoint> presets;

    static {
        // In each preset the name list holds exactly the keys of its value map, in an order of its
        // own. fastTrack has 8 keys, and lounge has 9 because it adds verify_purchase_pro_code.
        // Keep the map and the list matching when editing a preset.
        Map presetMap = MapsKt.mapOf(new Pair("fastTrack", new ApiEndpoint("fastTrack", "fast-track/landing", MapsKt.mapOf(new Pair[]{new Pair("action_type", "visitor"), new Pair("channel", "eBridge"), new Pair("tenantCode", "0435"), new Pair("page_type", "fast-track/landing"), new Pair("pro_code", "QT0435000001"), new Pair("language", "en-US"), new Pair("module", "2"), new Pair("demo", "1")}), CollectionsKt.listOf(new String[]{"tenantCode", "page_type", "action_type", "module", "channel", "language", "pro_code", "demo"}))), new Pair("lounge", new ApiEndpoint("lounge", "lounge/landing", MapsKt.mapOf(new Pair[]{new Pair("action_type", "visitor"), new Pair("channel", "eBridge"), new Pair("tenantCode", "0435"), new Pair("page_type", "lounge/landing"), new Pair("language", "en-US"), new Pair("pro_code", "IL0435000001"), new Pair("verify_purchase_pro_code", "IL0435000002"), new Pair("module", "1"), new Pair("demo", "1")}), CollectionsKt.listOf(new String[]{"tenantCode", "page_type", "action_type", "module", "channel", "language", "pro_code", "verify_purchase_pro_code", "demo"}))));
        DEFAULTS = new PresetRegistry(presetMap);
    }

    /**
     * Stores the map as given without type checks; DEFAULTS wraps the read-only map built above.
     */
    public PresetRegistry(Map presets) {
        this.presets = presets;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}

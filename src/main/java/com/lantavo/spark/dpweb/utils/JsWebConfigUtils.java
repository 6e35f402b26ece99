/*
 * Keeps a per-app cache of web configs parsed from a JSON object stored under "js_config" in MMKV,
 * keyed by appId. Uses each config's URL to decide whether a page's host is allowed. getConfig
 * loads the cache lazily when it is empty, so a missing or entry-less stored value causes a reload
 * on every lookup.
 */
package com.lantavo.spark.dpweb.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.net.Uri;

import com.lantavo.spark.dpweb.entity.JsWebConfigResultDetailEntity;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class JsWebConfigUtils {
    public static final JsWebConfigUtils instance = new JsWebConfigUtils();
    /**
     * Shared static cache, filled only by loadAllConfigs.
     */
    public static final LinkedHashMap<String, JsWebConfigResultDetailEntity> configs = new LinkedHashMap<>();

    private JsWebConfigUtils() {
    }

    public static JsWebConfigResultDetailEntity getConfig(String appId) {
        if (configs.isEmpty()) {
            loadAllConfigs(null, null);
        }
        return configs.get(appId);
    }

    public static boolean isHostAllowed(String appId, String currentUrl) {
        String host = Uri.parse(currentUrl).getHost();

        JsWebConfigResultDetailEntity config = getConfig(appId);
        String baseUrl = null;
        if (config != null) {
            baseUrl = config.getUrl();
        }

        // A URL with no host, such as a relative path, or an appId with no config or no URL, is
        // rejected.
        if (host == null || host.length() == 0 || baseUrl == null) {
            return false;
        }

        String baseHost = Uri.parse(baseUrl).getHost();
        if (baseHost == null || baseHost.length() == 0) {
            // A configured value without a scheme, such as "example.com", parses with no host, so
            // the trimmed raw string is compared instead.
            baseHost = baseUrl.trim();
        }

        // Exact, case-insensitive match: "a.example.com" does not match "example.com".
        return host.equalsIgnoreCase(baseHost);
    }

    public static void loadAllConfigs(Function1<? super LinkedHashMap<String, JsWebConfigResultDetailEntity>, Unit> onSuccess, Function1<? super Exception, Unit> onError) {
        // Cleared first, so a failure part-way leaves the cache empty or partly filled.
        configs.clear();
        JSONObject jsonObject = null;

        try {
            String jsonString = JsMmkvUtils.getMmkvValue("js_config");
            if (jsonString != null && jsonString.length() != 0) {

                try {
                    jsonObject = new JSONObject(jsonString);
                } catch (Exception ignored) {
                }
                JSONObject json = jsonObject;
                // Malformed JSON leaves jsonObject null, so no entries are added, but onSuccess
                // still receives the empty map.
                Iterator iterator = json != null ? json.keys() : null;
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String appId = (String) iterator.next();
                        String valueString = json.getString(appId);
                        if (valueString != null && valueString.length() != 0) {
                            // Values that fail to parse come back null and are skipped.
                            JsWebConfigResultDetailEntity entity = JsonUtil.fromJson(valueString, JsWebConfigResultDetailEntity.class);
                            if (entity != null) {
                                configs.put(appId, entity);
                            }
                        }
                    }
                }

                if (onSuccess != null) {
                    onSuccess.invoke(configs);
                    // Neither callback runs when the stored string is missing or empty.
                    return;
                }

            }
        } catch (Exception e) {
            // Any exception during parsing goes to onError, if given, and is also logged.
            if (onError != null) {
                onError.invoke(e);
            }
            MiniLogUtils.INSTANCE.outerLog("getAllConfig exception: " + e.getMessage());
        }
    }
}

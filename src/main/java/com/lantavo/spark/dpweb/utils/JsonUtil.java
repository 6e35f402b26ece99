package com.lantavo.spark.dpweb.utils;

import com.lantavo.spark.dpweb.entity.JsHandlerConfigEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class JsonUtil {
    public static final JsonUtil instance = new JsonUtil();
    /**
     * Lenient parsing, no HTML escaping; numbers sent as strings become longs, and strings accept
     * other value types through FlexibleStringAdapter.
     */
    public static final Gson gson = new GsonBuilder()
            // Register a LongTypeAdapter for the primitive long type to safely parse numeric values
            .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
            .registerTypeAdapter(String.class, new FlexibleStringAdapter())

            .setStrictness(Strictness.LENIENT).disableHtmlEscaping()
            // Build and return the configured Gson instance
            .create();

    private JsonUtil() {
    }


    /**
     * Round-trips the map through JSON to bind it to JsHandlerConfigEntity; any failure yields
     * null.
     */
    public static JsHandlerConfigEntity parseHandlerConfig(Map<String, ?> configArgs) {
        try {
            String jsonString = toJsonString(configArgs);
            return gson.fromJson(jsonString, JsHandlerConfigEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Convert object to Map.
     *
     * @param obj Object to be converted
     * @return Map, returns null on failure
     */
    public static Map<String, Object> toMap(Object obj) {
        if (obj == null) return null;
        try {
            String jsonString = toJsonString(obj);
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            // Gson maps JSON numbers to Double in a Map<String, Object>, so integer values come
            // back as, e.g., 3.0.
            return gson.fromJson(jsonString, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Universal object-to-JSON-string converter.
     * Priority: org.json first.
     */
    public static String toJsonString(Object obj) {
        try {
            if (obj instanceof JSONObject) {
                // JSONObject is serialised by its own toString, because Gson would serialise its
                // internal fields instead.
                return ((JSONObject) obj).toString();
            } else {
                return gson.toJson(obj);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null on any parse failure as well as for null input JSON.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Typed form of {@link #fromJson(String, Type)}, with the same null results.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }


}

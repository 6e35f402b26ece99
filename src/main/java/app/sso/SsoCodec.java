/*
 * Two static helpers: a lenient read of a string from a JSONObject, and standard Base64 encoding.
 */
package app.sso;

import kotlin.jvm.internal.Intrinsics;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class SsoCodec {
    /**
     * Returns null for an absent key, a JSON null, or an object or array. Strings come back as
     * they are, and numbers or booleans through toString, so {"code":0} yields "0" and true yields
     * "true".
     */
    public static final String optStringValue(JSONObject json, String key) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        Object value = json.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        if (!(value instanceof Number) && !(value instanceof Boolean)) {
            return null;
        }
        return value.toString();
    }

    public static final String base64Encode(byte[] bytes) {
        // Uses the standard alphabet with padding and no line breaks: 3 bytes give 4 characters,
        // and 4 bytes give 8 with padding.
        String encoded = Base64.getEncoder().encodeToString(bytes);
        Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
        return encoded;
    }
}

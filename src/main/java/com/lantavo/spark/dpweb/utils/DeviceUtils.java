/*
 * Builds a device id from a prefix and the Android ID, keeps it in the static uuid field and saves
 * it to the default MMKV store under "UUID".
 */
package com.lantavo.spark.dpweb.utils;

import com.tencent.mmkv.MMKV;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceUtils {
    private DeviceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    public static volatile String uuid;

    public static String generateDeviceId(String deviceIdPrefix, String androidId) {
        // An empty androidId gives a new random id on each call. A non-empty one gives a
        // name-based UUID, the same for the same androidId. Dashes are removed, so the prefix is
        // followed by 32 hex digits. A null androidId reaches getBytes and throws
        // NullPointerException.
        if ("".equals(androidId)) {
            uuid = deviceIdPrefix + UUID.randomUUID().toString().replace("-", "");
        } else {
            uuid = deviceIdPrefix + UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
        try {
            // A failure to persist is ignored; the id is still stored in the field and returned.
            MMKV.defaultMMKV().encode("UUID", uuid);
        } catch (Exception ignored) {
        }
        return uuid;
    }
}

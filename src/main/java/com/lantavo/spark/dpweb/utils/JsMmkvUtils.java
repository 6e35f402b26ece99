package com.lantavo.spark.dpweb.utils;

import com.tencent.mmkv.MMKV;

public final class JsMmkvUtils {
    public static final JsMmkvUtils instance = new JsMmkvUtils();

    private JsMmkvUtils() {
    }

    /**
     * Returns null when the read throws, so callers cannot tell a missing key from a failed read.
     */
    public static String getMmkvValue(String key) {
        try {
            return MMKV.defaultMMKV().decodeString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getValue(String appId, String scene, String appVersion) {
        // Keys have the form appId_scene_appVersion, e.g. "a_home_2".
        String cacheKey = appId + "_" + scene + "_" + appVersion;
        return getMmkvValue(cacheKey);
    }

    /**
     * Saves the value for this version, then deletes every other version for the same appId and
     * scene.
     */
    public static void putAndRemoveOldVersions(String appId, String scene, String appVersion, String dataValue) {
        String newCacheKey = appId + "_" + scene + "_" + appVersion;
        boolean saveSuccess = false;
        try {
            saveSuccess = MMKV.defaultMMKV().encode(newCacheKey, dataValue);
        } catch (Exception ignored) {
        }

        // Old versions are deleted only after the new one is saved, so a failed write never leaves
        // nothing cached.
        if (saveSuccess) {
            try {
                // The trailing underscore is part of the prefix, and the rest of the key must hold
                // no other underscore, so a scene that extends this one keeps its keys. An appId
                // that itself contains an underscore can still match keys of another pair.
                String prefix = appId + "_" + scene + "_";
                String[] allKeys = MMKV.defaultMMKV().allKeys();
                if (allKeys != null) {
                    for (String existingKey : allKeys) {
                        if (existingKey.startsWith(prefix) && existingKey.indexOf('_', prefix.length()) < 0 && !existingKey.equals(newCacheKey)) {

                            MMKV.defaultMMKV().removeValueForKey(existingKey);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}

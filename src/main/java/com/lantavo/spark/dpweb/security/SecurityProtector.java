/*
 * Decides whether the host app may proceed by combining four checks. These are a debugger/hook
 * scan, a process-injection scan, a check of the signing certificate against fingerprints in
 * manifest meta-data, and a comparison of asset hashes against a bundled digest list.
 * verifyIntegrity short-circuits in that order, and SecurityErrorMapper reruns the same sequence
 * to explain a failure. Both the signature and the resource checks pass when given a null context.
 */
package com.lantavo.spark.dpweb.security;

import com.lantavo.spark.dpweb.utils.AntiDebugHookUtils;

/**
 * 功能：宿主侧安全加固入口（资源校验、签名校验、反调试/反注入）
 */
public final class SecurityProtector {

    private SecurityProtector() {
    }

    public static final SecurityProtector INSTANCE = new SecurityProtector();

    public static volatile boolean verified = false;

    /**
     * Any single probe marks the environment suspicious. The nested try blocks make the class
     * lookups and the final generic detector run only when every earlier probe found nothing.
     */
    public static final boolean isEnvironmentClean() {
        boolean suspicious = false;
        if (android.os.Debug.isDebuggerConnected()
                || android.os.Debug.waitingForDebugger()
                || AntiDebugHookUtils.isTraced()
                || AntiDebugHookUtils.hasFridaInMaps()
                || AntiDebugHookUtils.isFridaPortOpen()) {
            suspicious = true;
        } else {
            try {
                Class.forName("de.robv.android.xposed.XposedBridge");
                suspicious = true;
            } catch (Throwable ignore) {
                try {
                    Class.forName("com.saurik.substrate.MS");
                    suspicious = true;
                } catch (Throwable ignoreSubstrate) {
                    if (AntiDebugHookUtils.isDebugHookDetected()) {
                        suspicious = true;
                    }
                }
            }
        }
        return !suspicious;
    }

    /**
     * Runs every check in the order SecurityErrorMapper names them: environment, process
     * injection, signature, resource digests.
     */
    public static final boolean verifyIntegrity(android.content.Context context) {
        return isEnvironmentClean()
                && !AntiDebugHookUtils.isDebugHookDetected()
                && verifySignature(context)
                && verifyResourceDigests(context);
    }

    public static final boolean verifySignature(android.content.Context context) {
        // A null context skips the check and counts as a pass, unlike a missing fingerprint
        // configuration, which fails.
        if (context == null) return true;
        // 从 manifest meta-data 读取期望签名指纹（支持逗号/分号分隔）
        java.util.List<String> expected = null;
        try {
            android.content.pm.ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            String fingerprints = appInfo.metaData != null ? appInfo.metaData.getString("miniApp_expected_cert_digest") : null;
            if (fingerprints != null && !fingerprints.trim().isEmpty()) {
                // Splits on commas, semicolons, newlines, tabs and spaces, then drops empty
                // pieces: "AA:BB, CC;;DD" gives [AA:BB, CC, DD].
                expected = java.util.Arrays.stream(fingerprints.split("[,;\n\t ]"))
                        .map(String::trim)
                        .filter(s -> s.length() > 0)
                        .collect(java.util.stream.Collectors.toList());
            }
        } catch (Throwable ignored) {
        }
        // 未配置期望指纹则视为校验失败
        if (expected == null || expected.isEmpty()) {
            return false;
        }
        // Colons are stripped so colon-grouped fingerprints match plain hex: "AB:CD" becomes
        // "ABCD".
        java.util.Set<String> expectedSet = expected.stream()
                .map(s -> INSTANCE.normalizeDigest(s))
                .filter(s -> s != null)
                .collect(java.util.stream.Collectors.toSet());
        // 计算当前包签名 SHA-256 指纹
        String actual = com.lantavo.spark.dpweb.security.SignatureUtils.INSTANCE.getSignatureSHA256(context);
        String actualNorm = INSTANCE.normalizeDigest(actual);
        // The comparison ignores case, so lowercase configured fingerprints match the uppercase
        // hex from SignatureUtils; a null actual digest always fails.
        return (actualNorm != null) && !expectedSet.isEmpty() &&
                expectedSet.stream().anyMatch(s -> s.equalsIgnoreCase(actualNorm));
    }

    public static final boolean verifyResourceDigests(android.content.Context context) {
        if (context == null) return true;
        java.util.Map<String, String> digests = com.lantavo.spark.dpweb.security.ResourceIntegrityUtils.INSTANCE.loadExpectedDigests(context);
        // Unlike the signature check, a missing or empty digest list passes, and so does any entry
        // whose expected value is blank.
        if (digests == null || digests.isEmpty()) return true;
        for (java.util.Map.Entry<String, String> e : digests.entrySet()) {
            String assetPath = e.getKey();
            String expected = e.getValue();
            if (expected == null || expected.trim().isEmpty()) continue;
            String actualHex = com.lantavo.spark.dpweb.security.ResourceIntegrityUtils.INSTANCE.sha256Hex(context, assetPath);
            // The first asset that is unreadable or whose hash differs fails the whole check; the
            // comparison ignores case.
            if (actualHex == null || !expected.equalsIgnoreCase(actualHex)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null only for null input; it removes colons and surrounding whitespace and nothing
     * else.
     */
    private final String normalizeDigest(String digest) {
        if (digest == null) return null;
        return digest.replace(":", "").trim();
    }
}

/*
 * Hashes asset files with SHA-256 and reads a JSON list from assets that maps asset paths to
 * expected hex digests. The instance methods wrap each step and turn any failure into null. This
 * leaves the caller to decide what a missing list or an unreadable asset means. Digests come out
 * as uppercase hex, so comparisons against them need to ignore case.
 */
package com.lantavo.spark.dpweb.security;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class ResourceIntegrityUtils {

    private ResourceIntegrityUtils() {
    }

    public static final ResourceIntegrityUtils INSTANCE = new ResourceIntegrityUtils();

    /**
     * Feeds the stream into SHA-256 in 8 KB chunks and returns 64 uppercase hex characters. The
     * stream is not closed here, so the caller owns it.
     */
    public static String computeSha256Hex(java.io.InputStream inputStream) throws java.io.IOException, java.security.NoSuchAlgorithmException {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) > 0) {
            digest.update(buffer, 0, read);
        }
        byte[] hash = digest.digest();
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte becomes two digits, high nibble first: 0x3C gives '3' then 'C'.
            int hi = (b & 0xFF) >>> 4;
            int lo = (b & 0x0F);
            sb.append("0123456789ABCDEF".charAt(hi));
            sb.append("0123456789ABCDEF".charAt(lo));
        }
        return sb.toString();
    }

    // 读取 assets 中的资源摘要清单（资源路径 -> SHA-256），失败时返回 null
    public java.util.Map<String, String> loadExpectedDigests(android.content.Context context) {
        try (java.io.InputStream stream = context.getAssets().open("miniApp_resource_digests.json")) {
            java.io.BufferedReader reader = new java.io.BufferedReader(
                    new java.io.InputStreamReader(stream, java.nio.charset.StandardCharsets.UTF_8), 8192);
            StringBuilder text = new StringBuilder();
            char[] chars = new char[8192];
            int count;
            while ((count = reader.read(chars)) != -1) {
                text.append(chars, 0, count);
            }
            // The anonymous TypeToken subclass keeps the generic Map<String, String> type for
            // Gson, which erasure would otherwise lose.
            java.lang.reflect.Type type = new TypeToken<java.util.Map<String, String>>() {
            }.getType();
            return new Gson().fromJson(text.toString(), type);
        } catch (Throwable e) {
            return null;
        }
    }

    // 计算指定 asset 文件的 SHA-256，失败时返回 null
    public String sha256Hex(android.content.Context context, String assetPath) {
        // A missing asset or read error gives null, which verifyResourceDigests counts as a
        // mismatch.
        try (java.io.InputStream stream = context.getAssets().open(assetPath)) {
            return computeSha256Hex(stream);
        } catch (Throwable e) {
            return null;
        }
    }
}

/*
 * Computes the SHA-256 fingerprint of the app's own signing certificate as uppercase hex, for
 * comparison with configured fingerprints. It picks the package manager API by SDK level and
 * collects the certificate bytes into an array. Only the first certificate is hashed. Any failure,
 * or no certificates at all, yields null.
 */
package com.lantavo.spark.dpweb.security;

/**
 * 功能：签名工具，提取并计算当前应用签名 SHA-256 指纹
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    public static final SignatureUtils INSTANCE = new SignatureUtils();

    public String getSignatureSHA256(android.content.Context context) {
        try {
            android.content.pm.PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            byte[][] certificates;
            // API 28 and later read SigningInfo.getApkContentsSigners; older releases use the
            // GET_SIGNATURES field.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                android.content.pm.SigningInfo signingInfo = packageManager
                        .getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                android.content.pm.Signature[] signers = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
                if (signers != null) {
                    certificates = new byte[signers.length][];
                    for (int i = 0; i < signers.length; i++) {
                        certificates[i] = signers[i].toByteArray();
                    }
                } else {
                    certificates = new byte[0][];
                }
            } else {
                android.content.pm.Signature[] signatures = packageManager
                        .getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNATURES).signatures;
                if (signatures != null) {
                    certificates = new byte[signatures.length][];
                    for (int i = 0; i < signatures.length; i++) {
                        certificates[i] = signatures[i].toByteArray();
                    }
                } else {
                    certificates = new byte[0][];
                }
            }
            // No certificates yields null, which verifySignature treats as a mismatch.
            if (certificates.length == 0) {
                return null;
            }
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            // Only the first certificate is hashed, so with several signers the result depends on
            // the order the package manager returns them in.
            digest.update(certificates[0]);
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // High nibble then low nibble for each byte, giving 64 characters for the 32-byte
                // digest.
                sb.append("0123456789ABCDEF".charAt((b & 0xFF) >>> 4));
                sb.append("0123456789ABCDEF".charAt(b & 0x0F));
            }
            return sb.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}

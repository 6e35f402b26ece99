/*
 * Immutable value holding one encrypted response: a timestamp, a nonce, a tenant code, the key and
 * IV strings, the encrypted body and a signature. No decryption or checking happens here; the
 * class only carries the seven fields and compares, hashes and prints them one field at a time in
 * declaration order.
 */
package app.sso;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EncryptedResponse {

    /**
     * An empty companion holder, created once when the class loads; it has no members.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * 接口返回的请求时间戳
     */
    public final long timestamp;
    /**
     * 随机字符串
     */
    @NotNull
    public final String nonce;
    /**
     * 商户/租户标识
     */
    @NotNull
    public final String tenantCode;
    /**
     * 加密秘钥
     */
    @NotNull
    public final String encryptKey;
    /**
     * 加密向量
     */
    @NotNull
    public final String iv;
    /**
     * 加密数据
     */
    @NotNull
    public final String body;
    /**
     * 计算签名
     */
    @NotNull
    public final String sign;

    public EncryptedResponse(long timestamp, @NotNull String nonce, @NotNull String tenantCode, @NotNull String encryptKey, @NotNull String iv, @NotNull String body, @NotNull String sign) {
        // Each of the six string fields is null-checked first; the long timestamp is a primitive,
        // so it needs no check.
        Intrinsics.checkNotNullParameter(nonce, "nonce");
        Intrinsics.checkNotNullParameter(tenantCode, "tenantCode");
        Intrinsics.checkNotNullParameter(encryptKey, "encryptKey");
        Intrinsics.checkNotNullParameter(iv, "iv");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(sign, "sign");
        this.timestamp = timestamp;
        this.nonce = nonce;
        this.tenantCode = tenantCode;
        this.encryptKey = encryptKey;
        this.iv = iv;
        this.body = body;
        this.sign = sign;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EncryptedResponse)) {
            return false;
        } else {
            EncryptedResponse that = (EncryptedResponse)other;
            // The primitive timestamp is compared first, then each string in declaration order,
            // and the method returns false at the first mismatch.
            if (this.timestamp != that.timestamp) {
                return false;
            } else if (!Intrinsics.areEqual(this.nonce, that.nonce)) {
                return false;
            } else if (!Intrinsics.areEqual(this.tenantCode, that.tenantCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.encryptKey, that.encryptKey)) {
                return false;
            } else if (!Intrinsics.areEqual(this.iv, that.iv)) {
                return false;
            } else if (!Intrinsics.areEqual(this.body, that.body)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.sign, that.sign);
            }
        }
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits of the timestamp together with XOR; each
        // string is then mixed in with factor 31 in declaration order.
        int result = Long.hashCode(this.timestamp);
        result = (result * 31 + this.nonce.hashCode()) * 31 + this.tenantCode.hashCode();
        result = (result * 31 + this.encryptKey.hashCode()) * 31 + this.iv.hashCode();
        result = result * 31 + this.body.hashCode();
        return result * 31 + this.sign.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        // The text form is labelled EncryptedOpenAPIResponse and prints every field, including
        // encryptKey, iv and sign, in full.
        return "EncryptedOpenAPIResponse(timestamp=" + this.timestamp + ", nonce=" + this.nonce + ", tenantCode=" + this.tenantCode + ", encryptKey=" + this.encryptKey + ", iv=" + this.iv + ", body=" + this.body + ", sign=" + this.sign + ")";
    }

    public static final class Companion {

        /**
         * The marker parameter is not used; the only call shown passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}

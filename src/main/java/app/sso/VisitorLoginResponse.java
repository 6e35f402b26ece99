/*
 * Login response model holding a response code, a message and token data, all three nullable.
 * Equality goes through areEqual, which treats two nulls as equal, and hashing counts a null field
 * as 0 while keeping the same multiply steps.
 */
package app.sso;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 登录请求响应结果
 */
public final class VisitorLoginResponse {

    public static final Companion Companion = new Companion(null);

    /**
     * No null checks are made, because each field is declared nullable and is stored as given.
     */
    public VisitorLoginResponse(@Nullable String code, @Nullable String msg, @Nullable VisitorLoginToken data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof VisitorLoginResponse)) {
            return false;
        } else {
            VisitorLoginResponse that = (VisitorLoginResponse) other;
            if (!Intrinsics.areEqual(this.code, that.code)) {
                return false;
            } else if (!Intrinsics.areEqual(this.msg, that.msg)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.data, that.data);
            }
        }
    }

    @Override
    public int hashCode() {
        String text = this.code;
        // dataHash stays 0 when data is null, so a missing token adds nothing in the final sum.
        int dataHash = 0;
        int result;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        text = this.msg;
        if (text == null) {
            // A null msg adds 0 but both multiplications are still applied, so code hash 5 with
            // msg null and data null gives 5 * 31 * 31 = 4805.
            result = result * 31 * 31;
        } else {
            // With a msg, the second factor of 31 is applied here so the data hash can be added
            // last: code hash 5 and msg hash 2 give (155 + 2) * 31 = 4867 before the data hash.
            result = (result * 31 + text.hashCode()) * 31;
        }

        VisitorLoginToken token = this.data;
        if (token != null) {
            dataHash = token.hashCode();
        }

        return result + dataHash;
    }

    @Override
    @NotNull
    public String toString() {
        return "VisitorLoginResponse(code=" + this.code + ", msg=" + this.msg + ", data=" + this.data + ")";
    }

    /**
     * 响应码
     */
    @Nullable
    public final String code;
    /**
     * 响应描述
     */
    @Nullable
    public final String msg;
    /**
     * token信息
     */
    @Nullable
    public final VisitorLoginToken data;

    public static final class Companion {

        /**
         * The marker parameter is not used; the only call shown passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}

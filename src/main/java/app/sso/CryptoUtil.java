/*
 * Turns RSA key text into Java key objects. decodeKeyBody splits the text into lines, drops some
 * lines, and Base64-decodes the rest. loadPrivateKey and loadPublicKey pass those bytes to an RSA
 * KeyFactory as they are first. If that throws, they try again after wrapping the bytes in a
 * header built from literal bytes and encodeLength. No method keeps state, so calls may come in
 * any order.
 */
package app.sso;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import web.callbacks.JsEventDispatcher;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;

public final class CryptoUtil {
    /**
     * Shared instance; every method here is static, so callers need no instance to use them.
     */
    public static final CryptoUtil INSTANCE = new CryptoUtil();

    public static byte[] decodeKeyBody(String key) throws IOException, OpenApiException.CodedException {
        // Turns each literal two-character backslash-n into a real line break, so key text kept on
        // one line with escaped breaks splits into lines below.
        String normalized = StringsKt.replace(key, "\\n", "\n", false);
        Sequence<String> source = StringsKt.lineSequence(normalized);
        // Drops each line for which the JsEventDispatcher(4) predicate returns true; the other
        // lines stay in order.
        Sequence<String> bodyLines = SequencesKt.filterNot(source, new JsEventDispatcher(4));
        // Joins the kept lines with no separator and no limit, then trims only the ends of the
        // joined text, so spaces inside a line stay.
        String body = StringsKt.trim(SequencesKt.joinToString(bodyLines, "", "", "", -1, "...", null)).toString();
        // Empty input, or input whose every line was dropped, ends here with the coded
        // RSA_KEY_MISSING error rather than an empty byte array.
        if (StringsKt.isBlank(body)) {
            throw new OpenApiException.CodedException("RSA_KEY_MISSING", "RSA key is missing or invalid");
        }
        // The basic decoder throws IllegalArgumentException on any character outside the Base64
        // alphabet, such as a leftover interior space.
        byte[] decode = Base64.getDecoder().decode(body);
        Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
        return decode;
    }

    // DER length encoding: short form below 128, long form otherwise
    public static byte[] encodeLength(int length) {
        // Example: 127 gives the single byte 127; 128 gives 0x81 0x80; 300 gives 0x82 0x01 0x2C,
        // since 300 = 1*256 + 44.
        if (length < 128) {
            return new byte[]{(byte) length};
        }
        ArrayList bytes = new ArrayList();
        while (length > 0) {
            // Inserting at the front stores the bytes big-endian, most significant first; the loop
            // runs once per byte needed to hold length.
            bytes.add(0, Byte.valueOf((byte) (length & 255)));
            length >>= 8;
        }
        // The high bit marks the long form, and the low bits hold how many length bytes follow.
        byte[] prefix = {(byte) (bytes.size() | 128)};
        byte[] lengthBytes = new byte[bytes.size()];
        int index = 0;
        for (Object lengthByte : bytes) {
            int next = index + 1;
            lengthBytes[index] = ((Byte) lengthByte).byteValue();
            index = next;
        }
        return ArraysKt.plus(prefix, lengthBytes);
    }

    
    public static PrivateKey loadPrivateKey(String key) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, OpenApiException.CodedException {
        // Blank or non-Base64 input fails here, before any key parsing.
        final byte[] keyBytes = decodeKeyBody(key);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        Object result;
        try {
            // Catches every Throwable, so any failure of the first parse leads to the wrapped
            // retry instead of leaving the method.
            result = factory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        } catch (Throwable error) {
            result = error;
        }
        Object failure = result instanceof Throwable ? result : null;
        if (failure != null) {
            // Wrap a PKCS#1 key into a PKCS#8 structure and retry
            final byte[] content = ArraysKt.plus(ArraysKt.plus(new byte[]{2, 1, 0}, new byte[]{48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0}), ArraysKt.plus(ArraysKt.plus(new byte[]{4}, encodeLength(keyBytes.length)), keyBytes));
            // Wraps content in tag 48 and its length; 1212 encodes as 0x82 0x04 0xBC, for 1216
            // bytes in all.
            byte[] pkcs8 = ArraysKt.plus(ArraysKt.plus(new byte[]{48}, encodeLength(content.length)), content);
            // This second attempt is not caught, so its InvalidKeySpecException reaches the
            // caller.
            result = factory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        }
        Intrinsics.checkNotNullExpressionValue(result, "getOrElse(...)");
        return (PrivateKey) result;
    }

    
    public static PublicKey loadPublicKey(String key) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, OpenApiException.CodedException {
        final byte[] keyBytes = decodeKeyBody(key);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        Object result;
        try {
            result = factory.generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (Throwable error) {
            result = error;
        }
        if (result instanceof Throwable) {
            // Wrap a PKCS#1 key into an X.509 structure and retry
            final byte[] algorithmId = {48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0};
            // Puts a single zero byte in front of the key bytes before they are wrapped.
            final byte[] bitString = ArraysKt.plus(new byte[]{0}, keyBytes);
            // Example: a 270-byte key gives a 271-byte bitString, length bytes 0x82 0x01 0x0F, and
            // content of 15 + 1 + 3 + 271 = 290 bytes; the outer wrapper adds 1 + 3 more, for 294.
            final byte[] content = ArraysKt.plus(algorithmId, ArraysKt.plus(ArraysKt.plus(new byte[]{3}, encodeLength(bitString.length)), bitString));
            byte[] x509 = ArraysKt.plus(ArraysKt.plus(new byte[]{48}, encodeLength(content.length)), content);
            // As in loadPrivateKey, a failure on the wrapped bytes goes to the caller unchanged.
            result = factory.generatePublic(new X509EncodedKeySpec(x509));
        }
        Intrinsics.checkNotNullExpressionValue(result, "getOrElse(...)");
        return (PublicKey) result;
    }
}

// Stand-in server part: the sign-on crypto of the stand-in sign-on service, with its own key pairs.
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stub sign-on server's side of the OpenAPI envelope: its own two RSA key pairs, made at start.
 * The SaaS pair signs answers and decrypts request keys; the customer pair's public half encrypts
 * answer keys and checks request signatures. The app gets the SaaS public and customer private key.
 */
final class SsoCrypto {
    private final SecureRandom random = new SecureRandom();
    private final KeyPair saas;
    private final KeyPair customer;

    SsoCrypto() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            saas = generator.generateKeyPair();
            customer = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** X.509, Base64. */
    String saasPublicKey() {
        return b64(saas.getPublic().getEncoded());
    }

    /** PKCS#8, Base64. */
    String customerPrivateKey() {
        return b64(customer.getPrivate().getEncoded());
    }

    boolean verifyFromCustomer(String content, String sign) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(customer.getPublic());
        verifier.update(content.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(sign));
    }

    /** The request body: encryptKey is RSA over the Base64 text of the AES key. */
    String decryptFromCustomer(String encryptKey, String iv, String body) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, saas.getPrivate());
        byte[] key = Base64.getDecoder().decode(new String(rsa.doFinal(Base64.getDecoder().decode(encryptKey)), StandardCharsets.UTF_8));
        return new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(iv), Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
    }

    /** The answer envelope: a fresh AES key and IV, the key's Base64 text RSA-encrypted to the customer, all signed. */
    JsonObject encryptToCustomer(String tenantCode, String json) throws GeneralSecurityException {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, customer.getPublic());
        long timestamp = System.currentTimeMillis();
        String nonce = "nonce-" + UUID.randomUUID().toString().replace("-", "");
        String encryptKey = b64(rsa.doFinal(b64(key).getBytes(StandardCharsets.UTF_8)));
        String body = b64(aes(Cipher.ENCRYPT_MODE, key, iv, json.getBytes(StandardCharsets.UTF_8)));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(saas.getPrivate());
        signer.update((timestamp + nonce + tenantCode + encryptKey + b64(iv) + body).getBytes(StandardCharsets.UTF_8));
        JsonObject envelope = new JsonObject();
        envelope.addProperty("timestamp", timestamp);
        envelope.addProperty("nonce", nonce);
        envelope.addProperty("tenantCode", tenantCode);
        envelope.addProperty("encryptKey", encryptKey);
        envelope.addProperty("iv", b64(iv));
        envelope.addProperty("body", body);
        envelope.addProperty("sign", b64(signer.sign()));
        return envelope;
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}

/*
 * Keeps an IAP public key in a static field for other code to read, and checks a Base64
 * SHA256WithRSA signature over UTF-8 text. verify uses only the key passed to it, not the stored
 * one.
 */
package com.uelink.game;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks the SHA256WithRSA signature of purchase data against the app's IAP public key. */
public class SignatureUtil {
    private static String publicKey;

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static String getPublicKey() {
        return publicKey;
    }

    /** content: UTF-8 text; sign: Base64 signature; publicKey: Base64 X.509 key. False for empty or bad input. */
    public static boolean verify(String content, String sign, String publicKey) {
        // Null or empty input is refused before any decoding.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException and a key that is not X.509 RSA
            // throws a GeneralSecurityException, and both end in false below.
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // A signature over different text, such as the content plus one trailing space,
            // returns false instead of throwing.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}

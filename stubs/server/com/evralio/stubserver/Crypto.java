/*
 * Stand-in for the service's server (which can't be had here): the request/reply crypto that the
 * doctor app's HttpUtils/AesUtil use. AES/ECB/PKCS5Padding, the key is the UTF-8 bytes of the key
 * string; the cipher text travels as URL-safe Base64 with padding and no line breaks.
 */
package com.evralio.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES and Base64url helpers shared by the server stand-in. */
final class Crypto {

    private Crypto() {
    }

    /** B64url(AES(key, text)). */
    static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalArgumentException("encrypt failed: " + e.getMessage(), e);
        }
    }

    /** The text of B64url(AES(key, text)); null if the value doesn't decrypt with this key. */
    static String decrypt(String key, String value) {
        if (key == null || value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            byte[] out = cipher.doFinal(Base64.getUrlDecoder().decode(value.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Upper-case hex MD5 of the parts sorted and joined (the URL signature of BaseDoctorProvider.getUrl). */
    static String md5Signature(String... parts) {
        if (Arrays.asList(parts).contains(null)) {
            return "";
        }
        String[] sorted = parts.clone();
        Arrays.sort(sorted);
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(String.join("", sorted).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}

// Stand-in for the maker's clip library (com.common.cliplib): RSA ("RSA/ECB/PKCS1Padding") with
// the Base64 X.509 public key it is handed. encrypt cuts the UTF-8 text into blocks of
// keyBytes - 11 (117 for a 1024-bit key), encrypts each and gives the joined cipher text as
// Base64; decrypt reads Base64 text that the server encrypted with its private key, block by
// block of keyBytes, with the public key.
// Setting: when the system property "backend.publicKey" is set (the Base64 X.509 public key of
// the backend stand-in), that key is used in place of the one handed in, so the app's own key
// and code stay as they are.
package com.common.cliplib.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encrypt(String plain, String publicKeyB64) {
        try {
            RSAPublicKey key = publicKey(publicKeyB64);
            int block = keyBytes(key) - 11;
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encrypt failed", e);
        }
    }

    public static String decrypt(String b64, String publicKeyB64) {
        try {
            RSAPublicKey key = publicKey(publicKeyB64);
            int block = keyBytes(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.decode(b64, Base64.DEFAULT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("RSA decrypt failed", e);
        }
    }

    private static RSAPublicKey publicKey(String publicKeyB64) throws Exception {
        String backendKey = System.getProperty("backend.publicKey");
        String keyText = TextUtils.isEmpty(backendKey) ? publicKeyB64 : backendKey;
        byte[] encoded = Base64.decode(keyText, Base64.DEFAULT);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static int keyBytes(RSAPublicKey key) {
        return (key.getModulus().bitLength() + 7) / 8;
    }
}

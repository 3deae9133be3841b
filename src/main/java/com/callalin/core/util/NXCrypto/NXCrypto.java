/*
 * Symmetric encryption of bodies under a numeric key, plus HMAC-SHA256 signing to hex. encrypt
 * wraps any failure in IllegalStateException, while decrypt passes checked exceptions on to its
 * caller.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with key and IV taken from the SHA-256 of the decimal key (the npsn).
 */
public class NXCrypto {

    public byte[] encrypt(byte[] data, NXToyCryptoType type, long key) {
        try {
            return crypt(Cipher.ENCRYPT_MODE, data, type, key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] decrypt(byte[] data, NXToyCryptoType type, long key) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, type, key);
    }

    private byte[] crypt(int mode, byte[] data, NXToyCryptoType type, long key) throws Exception {
        // A null or NONE type returns the same array untouched.
        if (type == null || type == NXToyCryptoType.NONE) {
            return data;
        }
        // SHA-256 of the key's decimal text gives 32 bytes, for example the hash of the two
        // characters "42" for key 42. The first 16 bytes become the AES-128 key and the last 16
        // the IV, so a given key always yields the same key and IV pair.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Long.toString(key).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher.doFinal(data);
    }

    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        return NXByteUtil.bytesToHexString(mac.doFinal(data.getBytes("UTF-8")));
    }
}

/*
 * AES helpers that turn a seed string into a 128-bit key and convert ciphertext bytes to and from
 * uppercase hex. encrypt hashes the seed into a key, encrypts the text's bytes and hex-encodes the
 * result. decrypt reverses each step with hexToBytes and the same seed. A round trip therefore
 * needs the identical seed string and the same default charset on both sides.
 */
package com.valmetor.gbpassenger.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 AES 加密 密钥 字段长度 128
 */
public class AesCipher {

    /**
     * 加密,第一个参数作为密钥种子,第二个参数为加密内容
     */
    public static String encrypt(String content, String key) throws Exception {
        byte[] b = encryptBytes(generateKey(content.getBytes()), key.getBytes());
        return bytesToHex(b);
    }

    /**
     * 解密,第一个参数作为密钥种子,第二个参数为十六进制密文
     */
    public static String decrypt(String content, String key) throws Exception {
        byte[] decrypt = decryptBytes(generateKey(content.getBytes()), hexToBytes(key));
        // The bytes are decoded with the platform default charset, the same one getBytes() uses in
        // encrypt.
        return new String(decrypt);
    }

    /**
     * 生成密钥
     *
     * @param seed 密钥来源
     * @return byte[]
     */
    private static byte[] generateKey(byte[] seed) throws Exception {
        // A seeded SHA1PRNG of the "Crypto" provider made the key before; that provider is gone
        // from Android 9 on, so the key is the seed's digest: the same seed gives the same key.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
    }

    /**
     * 加密
     */
    private static byte[] encryptBytes(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * 解密
     */
    private static byte[] decryptBytes(byte[] raw, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static byte[] hexToBytes(String str) {
        // Two hex digits make one byte, and an odd trailing character is ignored: "0AF" gives
        // length 3/2 = 1, so one byte, 0x0A.
        int len = str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            // A null array yields the empty string rather than an exception.
            return "";
        }
        StringBuffer md5str = new StringBuffer(2 * bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(md5str, bytes[i]);
        }
        return md5str.toString();
    }

    private static void appendHexByte(StringBuffer buf, byte b) {
        String digits = "0123456789ABCDEF";
        // Masking after the shift removes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6
        // & 0xf is 10, so the pair is "AB".
        buf.append(digits.charAt(b >> 4 & 0xf)).
                append(digits.charAt(b & 0xf));
    }
}

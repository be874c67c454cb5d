/*
 * Encrypts and decrypts strings with Triple DES (DESede), with ciphertext carried as Base64 text.
 * The UTF-8 bytes of pw are used directly as the key, so their length must be one the provider
 * accepts for DESede, or init throws.
 */
package com.dalrelin.paxapp.helper;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil{
    private final static String DES = "DESede";

    private DESUtil(){
    }

    public static String encrypt(String u, String pw) throws Exception{
        SecretKeySpec skey = new SecretKeySpec(pw.getBytes("utf-8"), "DESede");
        Cipher c = Cipher.getInstance("DESede");
        // Mode 1 is Cipher.ENCRYPT_MODE; the mode and padding are the provider defaults for
        // "DESede".
        c.init(1, skey);
        byte[] encryptedData = c.doFinal(u.getBytes("utf-8"));
        // Base64.DEFAULT inserts line breaks in long output, and decrypt accepts that form.
        return new String(Base64.encode(encryptedData, android.util.Base64.DEFAULT), "utf-8");
    }

    public static String decrypt(String u, String pw) throws Exception{

        byte[] decode = Base64.decode(u, Base64.DEFAULT);
        SecretKeySpec skey = new SecretKeySpec(pw.getBytes("utf-8"), "DESede");
        Cipher c = Cipher.getInstance("DESede");
        // Mode 2 is Cipher.DECRYPT_MODE; the key and defaults must match those used by encrypt.
        c.init(2, skey);
        byte[] decryptedData = c.doFinal(decode);
        return new String(decryptedData, "utf-8");
    }
}

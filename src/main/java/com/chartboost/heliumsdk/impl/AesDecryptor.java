/*
 * Decrypts AES-CBC ciphertext with PKCS5 padding, where the ciphertext and IV arrive
 * Base64-encoded and the key is the raw UTF-8 bytes of a string.
 */
package com.chartboost.heliumsdk.impl;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to decrypt things using AES decryption
 */
public class AesDecryptor {

    /**
     * Decrypts an AES base-64 encoded payload and return a decrypted payload.
     *
     * @param aesKey      String that is the encryption key in this decryption
     * @param encrypted   String to be decrypted
     * @param aesIv       String IV used in the CBC chaining mode
     */
    public static String decrypt(String aesKey, String encrypted, String aesIv) throws Exception {
        // The key string's UTF-8 bytes are used directly, so they must be 16, 24 or 32 bytes long
        // or init throws.
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The decoded IV must be 16 bytes, the AES block size.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(Base64.decode(aesIv.getBytes("UTF-8"), Base64.DEFAULT)));
        // doFinal throws when the padding does not check out, as typically happens with a wrong
        // key; every exception propagates to the caller.
        byte[] decrypted = cipher.doFinal(Base64.decode(encrypted.getBytes("UTF-8"), Base64.DEFAULT));
        return new String(decrypted,"UTF-8");
    }

}

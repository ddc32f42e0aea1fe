/*
 * Wraps HTTP payloads: encodeData runs AuthCodeUtil with a key from buildClientKey, and decodeData
 * reverses it, parses the JSON and returns its "responcedata" string only when RSAUtils.verify
 * accepts the "sign" field against SdkConstant.RSA_PUBLIC_KEY. buildEncryptedClientId separately
 * RSA-encrypts a client id, timestamp and random suffix, and every random part comes from
 * randomString.
 */
package com.pelnefen.game.base.http;

import com.pelnefen.game.base.util.AuthCodeUtil;
import com.pelnefen.game.base.util.RSAUtils;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCrypto {
    private static String RANDOM_CHARS = "qwertyuiopasdfghjklzxcvbnm123456789QWERTYUIOPASDFGHJKLZXCVBNM";
    private static String clientKey;

    public static String encodeData(String originData) {
        String data = AuthCodeUtil.authcodeEncode(originData, buildClientKey());
        return data;
    }

    public static String decodeData(String encodeData) {
        String originData = "" , md5data= "";
        String responedata = "";
        originData = AuthCodeUtil.authcodeDecode(encodeData, buildClientKey());
        try {
            JSONObject json = new JSONObject(originData);
            // optString yields an empty string for a missing field instead of throwing, leaving
            // the outcome to RSAUtils.verify.
            String sign = json.optString("sign");
            md5data = json.optString("responcedata");
            // only hand back the payload when its RSA signature checks out
            if (RSAUtils.verify(md5data.getBytes(),
                    SdkConstant.RSA_PUBLIC_KEY, sign)) {
                responedata = md5data;
            } else {
                responedata = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responedata = null;
        } catch (Exception e1) {
            e1.printStackTrace();
            responedata = null;
        }

        return responedata;
    }

    public static String buildEncryptedClientId() {
        String randomString = randomString(16);
        // The local clock is shifted by SdkConstant.SERVER_TIME_INTERVAL, and the plaintext has
        // the form clientid_timestamp_random.
        long clientTS = System.currentTimeMillis() + SdkConstant.SERVER_TIME_INTERVAL;
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(SdkConstant.MGC_CLIENTID).append("_").append(clientTS).append("_").append(randomString);
        byte[] cipherClientId = null;
        try {
            cipherClientId = RSAUtils.encryptByPublicKey(sbBuffer.toString().getBytes(), SdkConstant.RSA_PUBLIC_KEY);
            return new String(cipherClientId, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized String buildClientKey() {
        // The 16-character random suffix is drawn once and the key kept, so that decodeData uses
        // the key a payload was encoded with.
        if (clientKey == null) {
            String randomString = randomString(16);
            clientKey = new StringBuffer(SdkConstant.MGC_CLIENTKEY).append(randomString).toString();
        }
        return clientKey;
    }

    /**
     * Each character is a uniform SecureRandom index into RANDOM_CHARS; length 0 returns an empty
     * string and a negative length throws NegativeArraySizeException.
     */
    public static String randomString(int length) {
        final int maxNum = RANDOM_CHARS.length();
        int i;
        int count = 0;
        char[] str = new char[length];
        Random random = new SecureRandom();

        while (count < length) {
            i = random.nextInt(maxNum);
            str[count] = RANDOM_CHARS.charAt(i);
            count++;
        }

        StringBuffer keyStringBuffer = new StringBuffer();
        for (int j = 0; j < str.length; j++) {
            keyStringBuffer.append(str[j]);
        }

        return keyStringBuffer.toString();
    }
}

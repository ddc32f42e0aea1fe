/*
 * MD5 helpers. One hashes a string's UTF-8 bytes into 32 lowercase hex digits. The other hashes a
 * file's contents in 1024-byte chunks and returns hex through BigInteger.
 */
package com.lanrovo.compoent.cloudalgo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

  public static String md5(String in) {
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("MD5");
      digest.reset();
      digest.update(in.getBytes("UTF-8"));
      byte[] bytes = digest.digest();
      int len = bytes.length;
      // A 16-byte digest needs 16 << 1 = 32 chars. Each byte is written high nibble first, so 0x0a
      // becomes "0a".
      StringBuilder sb = new StringBuilder(len << 1);
      for (byte b : bytes) {
        sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
        sb.append(Character.forDigit(b & 0x0f, 16));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // Reached only when MD5 or UTF-8 is unavailable.
    return null;
  }

  public static String fileMd5(File file) {
    if (!file.isFile()) {
      return null;
    }
    try {
      MessageDigest digest = null;
      FileInputStream in = null;
      byte buffer[] = new byte[1024];
      int len;
      digest = MessageDigest.getInstance("MD5");
      in = new FileInputStream(file);
      while ((len = in.read(buffer, 0, 1024)) != -1) {
        digest.update(buffer, 0, len);
      }
      in.close();
      // BigInteger drops leading zeros, so a digest starting 0x0f gives hex starting "f" and the
      // result can be shorter than 32 chars. A non-file or any read failure gives null.
      BigInteger bigInt = new BigInteger(1, digest.digest());
      return bigInt.toString(16);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}

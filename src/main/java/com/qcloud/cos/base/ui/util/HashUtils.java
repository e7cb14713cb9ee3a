/*
 * Hashes a string with MessageDigest and writes the digest as lowercase hex; sha256 is the public
 * entry point.
 */
package com.qcloud.cos.base.ui.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

  private static String hash(String value, String algo) {
    String result = null;
    // Null or empty input, and an algorithm name MessageDigest does not know, both produce null.
    if (value != null && value.length() > 0) {
      try {
        MessageDigest digest = MessageDigest.getInstance(algo);
        digest.update(value.getBytes());

        byte[] bytes = digest.digest();

        StringBuffer buffer = new StringBuffer();
        String temp;
        for (int i = 0; i < bytes.length; i++) {
          // Masking with 0xFF turns a negative byte into 0 to 255, and 0x0A gives "a", which is
          // padded to "0a" so every byte becomes exactly two hex digits.
          temp = Integer.toHexString(0xFF & bytes[i]);
          if (temp.length() == 1) {//得到一位的进行补0操作
            buffer.append("0");
          }
          buffer.append(temp);
        }
        result = buffer.toString();

      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  public static String sha256(String value) {
    return hash(value, "SHA256");
  }
}

/*
 * Null-safe MIME checks: audio and video match by prefix, and GIF matches only two exact
 * spellings.
 */
package com.qcloud.cos.transfer.util;

public final class MimeTypes {
  public static boolean isAudio(String mimeType) {
    return mimeType != null && mimeType.startsWith("audio");
  }
  public static boolean isGif(String mimeType) {
    return mimeType != null && ( mimeType.equals("image/gif") || mimeType.equals("image/GIF"));
  }
  public static boolean isVideo(String mimeType) {
    return mimeType != null && mimeType.startsWith("video");
  }
  /**
   * Unlike the other checks, a null path throws NullPointerException here. The suffix test ignores
   * case.
   */
  public static boolean isGifFile(String fileLocation){return fileLocation.toLowerCase().endsWith(".gif");}
}

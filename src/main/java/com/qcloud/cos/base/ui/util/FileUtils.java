/*
 * File helpers that delete, check, read and write files through java.io and Okio; the delete
 * methods report the outcome as a boolean instead of throwing.
 */
package com.qcloud.cos.base.ui.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;

public class FileUtils {

   public static boolean deleteRecursively(File file) {
    // A null file gives false and a missing path gives true, so a target that is already gone
    // counts as deleted.
    boolean result = false;
    if (file == null) {
      result = false;
    } else if (!file.exists()) {
      // 判断目录或文件是否存在
      result = true;
    } else if (file.isDirectory()) {  // 判断是否为文件夹
      File files[] = file.listFiles();
      if (files != null && files.length != 0) {
        // Children are removed first, files through deleteFile and directories by recursion, and
        // the first failure returns false at once, leaving the remaining entries and the directory
        // itself in place.
        for (File item : files) {
          if (item.isFile()) {
            if(!deleteFile(item)) {
              return false;
            }
          } else if (item.isDirectory()) {
            if(!deleteRecursively(item)) {
              return false;
            }
          }
        }
      }
      result = file.delete();
    } else if (file.isFile()) {
      result = false;
    }
    return result;
  }

   public static boolean deletePathRecursively(String pathname) {
    return deleteRecursively(new File(pathname));
  }

  public static boolean deleteFile(File file) {
    // Only regular files are deleted; an existing directory makes this return false.
    boolean result = false;
    if (file == null) {
      result = false;
    } else if (!file.exists()) {
      // 判断目录或文件是否存在
      result = true;
    } else if (file.isFile()) {
      result = file.delete();
    }
    return result;
  }

  public static boolean deleteFileAt(String pathname) {
    return deleteFile(new File(pathname));
  }

  public static boolean fileExists(String filepath) {
    return !TextUtils.isEmpty(filepath) && new File(filepath)
        .exists();
  }

  public static String readString(InputStream is) throws IOException {
    if (is == null) {
      return "";
    }
    // The stream is read to its end into memory and decoded with the platform default charset; the
    // stream is not closed here.
    BufferedInputStream bis = new BufferedInputStream(is);
    byte[] bytes = Okio.buffer(Okio.source(bis)).readByteArray();
    return new String(bytes);
  }

  public static byte[] readBytes(InputStream is) throws IOException {
    if (is == null) {
      return new byte[0];
    }
    BufferedInputStream bis = new BufferedInputStream(is);
    byte[] bytes = Okio.buffer(Okio.source(bis)).readByteArray();
    return bytes;
  }

  public static boolean renameFile(String oldPath, String newPath) {
    return new File(oldPath).renameTo(new File(newPath));
  }

  public static void writeString(File file, String text) throws IOException {
    // Parent directories are created first so Okio.sink can open the file; the explicit close
    // flushes the text, and closeQuietly in finally releases the sink when writing throws.
    file.getParentFile().mkdirs();
    BufferedSink bufferedSink = null;
    try {
      bufferedSink = Okio.buffer(Okio.sink(file));
      bufferedSink.writeString(text, Charset.defaultCharset()).close();
    } finally {
      Util.closeQuietly(bufferedSink);
    }
  }
}

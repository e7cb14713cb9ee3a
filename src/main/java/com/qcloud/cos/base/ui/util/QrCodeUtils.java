/*
 * Renders content as a QR code bitmap of the given width and height through QBar, encoding the
 * text as UTF-8.
 */
package com.qcloud.cos.base.ui.util;

import android.graphics.Bitmap;

import com.tencent.qbar.QBar;

public class QrCodeUtils {

  public static Bitmap encodeQrCode(String content, int bitmapWidth, int bitmapHeight) {
    return QBar.encode(content, bitmapWidth, bitmapHeight, 12, 3,
        "UTF-8", 0xFFFFFFFF);
  }
}

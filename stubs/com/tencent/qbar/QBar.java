// Stand-in for the QBar QR code engine: the decode result type and the encoder (no encoder is on the class path yet, so encode gives no image).
package com.tencent.qbar;

import android.graphics.Bitmap;

public class QBar {

    public static Bitmap encode(String content, int width, int height, int format, int errorCorrectionLevel,
                                String charset, int backgroundColor) {
        return null;
    }

    public static class QBarResult {
        public final String data;

        public QBarResult(String data) {
            this.data = data;
        }
    }
}

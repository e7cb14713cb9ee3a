package com.qcloud.cos.browse.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import app.bucket.ComponentHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    /**
     * Writes the bitmap as a JPEG at quality 100 into the download directory and asks the media
     * scanner to index it. Returns the result of compress, or false on IOException.
     */
    public static boolean saveToGallery(Context context, Bitmap bitmap) {

        File downloadPath = ComponentHolder.getInstance().getStorage().getDownloadDir();
        try {
            // prefix the file name with the current time so saved images do not conflict
            File outputFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", downloadPath);

            FileOutputStream out = new FileOutputStream(outputFile);
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // Tell the media scanner about the new file so that it is immediately available to the user.
            Uri uri = Uri.fromFile(outputFile);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
            return result;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}

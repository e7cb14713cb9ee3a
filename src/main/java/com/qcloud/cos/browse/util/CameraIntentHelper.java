/*
 * Returns null when no installed activity handles the capture action, so callers must check before
 * starting it. Otherwise the photo file goes in the external cache, or in the internal cache when
 * that is unavailable. It is named from the current milliseconds and shared through the
 * FileProvider authority packageName + ".fileprovider".
 */
package com.qcloud.cos.browse.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Builds the camera capture intent whose photo is written to a new file in the app's cache.
 */
public class CameraIntentHelper {

    public static Intent createCaptureIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        File photo = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app could not write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}

/*
 * Gets the intent from CameraIntentHelper and returns null, before starting anything, when no
 * camera handles it. Otherwise it starts the capture and returns the photo's file path.
 */
package com.qcloud.cos.browse.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera for a result, its photo written to a new file whose path is returned.
 */
public class CameraUtils {

    public static String createPhotoFile(Activity activity, int requestCode) {
        Intent intent = CameraIntentHelper.createCaptureIntent(activity);
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Same cache choice as CameraIntentHelper, so the rebuilt path points at the file the URI
        // names.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        activity.startActivityForResult(intent, requestCode);
        // The file name is the URI's last segment, such as IMG_<millis>.jpg. The path is returned
        // right after starting, before the photo exists.
        return new File(dir, uri.getLastPathSegment()).getAbsolutePath();
    }
}

/*
 * Builds view and send intents for a local file, exposes the file as a content uri from a
 * FileProvider and grants the receiver read access. Both paths take the MIME type from the path's
 * extension and go through a chooser. Opening always uses the package name plus ".fileprovider" as
 * the authority, while sharing lets the caller choose it. The authority must match a provider the
 * app declares, or getUriForFile fails.
 */
package com.qcloud.cos.base.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Hands a local file to other apps through the app's FileProvider.
 */
public class FileShareUtils {

    private static Uri uriFor(Context context, String path, String authority) {
        return FileProvider.getUriForFile(context, authority, new File(path));
    }

    private static String mimeTypeOf(String path) {
        String extension = PathUtils.getExtension(path);
        // getExtension returns the extension with its dot, or "/" or "". Requiring a length above
        // 1 skips those two and a bare ".", and substring(1) drops the dot before the lower-cased
        // lookup, so "a.PDF" looks up "pdf".
        String mimeType = extension.length() > 1 ? MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension.substring(1).toLowerCase(Locale.ROOT)) : null;
        // Unknown extensions fall back to the wildcard type, so every app that accepts any file is
        // offered.
        return mimeType != null ? mimeType : "*/*";
    }

    private static void start(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a non-activity context needs the new-task flag. The flag goes
        // on the chooser because the chooser is the intent that is started.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(context, path, context.getPackageName() + ".fileprovider"),
                mimeTypeOf(path));
        // Without this grant, the receiving app cannot read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    public static void shareFile(Context context, String path) {
        shareFile(context, path, context.getPackageName() + ".fileprovider");
    }

    public static void shareFile(Context context, String path, String authority) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeTypeOf(path));
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(context, path, authority));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }
}

/*
 * Resolves a display name and a file path for a uri, querying the content provider for content
 * uris and reading the uri itself otherwise. Both lookups share queryColumn, which reads one
 * column of the first row. It returns null when the cursor, the row or the column is missing, or
 * when the query fails at runtime. PathCache keeps resolved paths for the life of the process and
 * stores only non-null results, so a uri without a path is queried again every time.
 */
package com.qcloud.cos.base.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UriUtils {

    /**
     * The name a content provider gives the document, or the last path segment of any other uri;
     * "" when neither is known.
     */
    public static String getDisplayName(Context context, Uri uri) {
        // Other schemes, and a content query that yields no name, fall back to the last path
        // segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
            if (name != null) {
                return name;
            }
        }
        String segment = uri.getLastPathSegment();
        return segment != null ? segment : "";
    }

    /**
     * The absolute file path behind a file uri, a plain path, or a media content uri that exposes
     * its data column; null when the uri has no file behind it.
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a plain path, such as "/sdcard/a.txt".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        }
        return null;
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        // try-with-resources closes the cursor on every return and skips closing when query
        // returns null.
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 for a column the provider does not expose.
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers can throw, for example SecurityException when permission is missing; the
            // failure is printed and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getPath results kept per uri, so a uri is resolved once per process.
     */
    public static class PathCache {
        /**
         * Shared by all threads and never cleared. ConcurrentHashMap rejects null values, so a
         * null path must not be stored.
         */
        private static final Map<Uri, String> paths = new ConcurrentHashMap<>();

        public static String getCachedPath(Context context, Uri uri) {
            String path = paths.get(uri);
            if (path == null) {
                path = getPath(context, uri);
                if (path != null) {
                    paths.put(uri, path);
                }
            }
            return path;
        }
    }
}

/*
 * Adds up the byte sizes reported by content-resolver file descriptors for a list of Uris.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.List;

public class FileSizeUtils {

    public static long totalSize(Context context, List<Uri> uriList) {
        long size = 0;
        // A null or empty list gives 0 without touching the resolver.
        if (uriList == null || uriList.isEmpty()) {
            return size;
        }
        for (Uri uri : uriList) {
            // try-with-resources closes each descriptor after its size is read. A Uri that cannot
            // be opened adds nothing, and the sum goes on with the next Uri.
            try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
                if (fd != null) {
                    size += fd.getStatSize();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }
}

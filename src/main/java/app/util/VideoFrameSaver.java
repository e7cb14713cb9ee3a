/*
 * Takes one frame from the video at a Uri and writes it to framePath as a PNG file.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFrameSaver {

    public static void saveFrame(Context context, Uri uri, String framePath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        retriever.setDataSource(context, uri);
        // The no-argument call lets the retriever choose the frame time, and it can return null.
        Bitmap bitmap = retriever.getFrameAtTime(); // default method to get a frame

        File file = new File(framePath);
        // If the file cannot be created, the retriever is released and the method returns without
        // writing.
        if (!file.exists()) {
            if (!file.createNewFile()) {
                retriever.release();
                return;
            }
        }
        // A null frame leaves the file as it was, which may be the empty file just created.
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(framePath)) {
                // PNG is lossless, so Android ignores the quality value 80.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            }
        }
        retriever.release();
    }
}

/*
 * File helpers for the transfer module, centred on saveToMediaStore, which copies a local file
 * into the shared media collections. It guesses a MIME type from the file name and fills
 * MediaStore ContentValues for audio, video or image. It then inserts a row and copies the bytes
 * into the new entry through openOutputStream and copyStream. appendTimestamp builds the display
 * names, isAndroidQ chooses between relative-path and absolute-path columns, and closeQuietly ends
 * the copy without raising.
 */
package com.qcloud.cos.transfer.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

public class FileUtils {

    /**
     * Close failures are swallowed. A null argument fails the instanceof test and is skipped.
     */
    public static void closeQuietly(Closeable closeable){
        try {
            if(closeable instanceof Closeable){
                closeable.close();
            }
        }catch(Exception e){ }
    }
    /**
     * When the resolver cannot open the URI, this prints the stack trace and returns null instead
     * of throwing.
     */
    public static OutputStream openOutputStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openOutputStream(uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @SuppressLint("SimpleDateFormat")
    public static String appendTimestamp(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static void saveToMediaStore(Context context, String path) {

        // The type is guessed from the file name's extension. For an unknown extension it can be
        // null; that fails both the audio and video checks, so the image branch stores it as
        // image/jpeg.
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(new File(path).getName());
        ContentValues values = new ContentValues();
        Uri uri;

        String DATE_TAKEN = String.valueOf(System.currentTimeMillis());
        if (MimeTypes.isAudio(mimeType)) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, appendTimestamp("AUD_"));
            values.put(MediaStore.Images.Media.MIME_TYPE, TextUtils.isEmpty(mimeType) || mimeType.startsWith("video") || mimeType.startsWith("image") ? "audio/mpeg" : mimeType);
            // From Android Q the row gets DATE_TAKEN and a relative folder. Earlier versions
            // instead get an absolute DATA path in the public Music folder, named by timestamp
            // with an .amr extension.
            if (isAndroidQ()) {
                values.put(MediaStore.Audio.Media.DATE_TAKEN, DATE_TAKEN);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);
            } else {
                values.put(MediaStore.Audio.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                        + File.separator
                        + appendTimestamp("AUD_") + ".amr");
            }
            uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if (MimeTypes.isVideo(mimeType)) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, appendTimestamp("VID_"));
            values.put(MediaStore.Images.Media.MIME_TYPE, TextUtils.isEmpty(mimeType) || mimeType.startsWith("audio") || mimeType.startsWith("image") ? "video/mp4" : mimeType);
            // The split is the same as for audio, using the Movies folder and an .mp4 name before
            // Q.
            if (isAndroidQ()) {
                values.put(MediaStore.Video.Media.DATE_TAKEN, DATE_TAKEN);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            } else {
                values.put(MediaStore.Video.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                        + File.separator
                        + appendTimestamp("VID_") + ".mp4");
            }
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {

            values.put(MediaStore.Images.Media.DISPLAY_NAME, appendTimestamp("IMG_"));
            String IMAGES_MEDIA_TYPE = MediaStore.Images.Media.MIME_TYPE;
            // Only a missing, audio or video type is replaced here. An image type, or any other
            // type such as application/pdf, is stored as it is.
            values.put(IMAGES_MEDIA_TYPE, TextUtils.isEmpty(mimeType) || mimeType.startsWith("audio") || mimeType.startsWith("video") ? "image/jpeg" : mimeType);
            if (isAndroidQ()) {
                values.put(MediaStore.Images.Media.DATE_TAKEN, DATE_TAKEN);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            } else {
                // Before Q, only GIFs get a DATA path under Pictures, detected either by MIME type
                // or by a .gif suffix. Other images are inserted without a DATA path.
                if(MimeTypes.isGif(mimeType) || MimeTypes.isGifFile(path)){
                    values.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + File.separator
                            + appendTimestamp("IMG_") + ".gif");
                }
            }
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }


        // If insert returned a null URI, nothing is copied. A missing source file becomes a
        // RuntimeException, and copyStream's boolean result is not checked.
        if(uri != null) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
            copyStream(inputStream,FileUtils.openOutputStream(context,uri));
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then flushes. Any exception prints a trace
     * and returns false. The finally block closes both buffered wrappers, which also closes the
     * streams passed in.
     */
    public static boolean copyStream(InputStream input,OutputStream output) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream  bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream (input);
            bufferedOutputStream = new BufferedOutputStream (output);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
        }
    }
}

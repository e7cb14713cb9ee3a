/*
 * Classifies a file by its extension against four fixed sets and maps the result to one of five
 * display strings. Every check lower-cases the input and keeps only what follows its last dot, so
 * the same check works for a name, a path or a bare extension. getFileTypeName tests the sets in a
 * fixed order and reads its string through the application instance, so that instance must already
 * exist.
 */
package com.qcloud.cos.base.ui.util;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by extension. Each check takes a file name, a path or an extension with or without
 * its dot ("a.JPG", ".jpg" and "jpg" are all images).
 */
public class FileTypes {

    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList(
            "png", "jpg", "jpeg", "gif", "bmp", "webp", "heic", "psd", "ps"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "mov", "avi", "mkv", "rmvb", "flv", "wmv", "3gp", "m4v"));
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
            "mp3", "wav", "ape", "wma", "aac", "flac", "m4a", "ogg"));
    private static final Set<String> DOCUMENT = new HashSet<>(Arrays.asList(
            "doc", "docx", "dot", "dotx", "wps", "wpt", "xls", "xlsx", "et", "csv",
            "ppt", "pptx", "pps", "ppsx", "pot", "potx", "dps", "dpt", "pdf", "txt", "rtf",
            "log", "xml", "htm", "html", "md"));

    /**
     * With no dot, lastIndexOf gives -1 and the whole lower-cased text is kept, which is how "jpg"
     * matches; "a.JPG" gives "jpg". A folder marker "/" or an empty string matches no set.
     */
    private static String extensionOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.substring(lower.lastIndexOf('.') + 1);
    }

    public static boolean isImageFile(String name) {
        return IMAGE.contains(extensionOf(name));
    }

    public static boolean isVideoFile(String name) {
        return VIDEO.contains(extensionOf(name));
    }

    public static boolean isAudioFile(String name) {
        return AUDIO.contains(extensionOf(name));
    }

    public static boolean isDocumentFile(String name) {
        return DOCUMENT.contains(extensionOf(name));
    }

    /**
     * The name of the kind, used to group and order files by type: images, videos, audio,
     * documents, then everything else.
     */
    public static String getFileTypeName(String extension) {
        int resId;
        // Images are tested first, then videos, audio and documents. Anything in none of the sets,
        // including an empty extension, falls to the last resource.
        if (isImageFile(extension)) {
            resId = R.string.file_type_rank_one;
        } else if (isVideoFile(extension)) {
            resId = R.string.file_type_rank_two;
        } else if (isAudioFile(extension)) {
            resId = R.string.file_type_rank_three;
        } else if (isDocumentFile(extension)) {
            resId = R.string.file_type_rank_four;
        } else {
            resId = R.string.file_type_rank_five;
        }
        return CosApplication.getInstance().getString(resId);
    }
}

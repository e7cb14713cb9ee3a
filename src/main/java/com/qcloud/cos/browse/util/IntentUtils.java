/*
 * Reads content URIs from share and pick intents. The two list methods never return null and give
 * an empty list when nothing is found. getSendUri returns null when EXTRA_STREAM is absent.
 */
package com.qcloud.cos.browse.util;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IntentUtils {

    public static Uri getSendUri(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    public static List<Uri> getSendMultipleUris(Intent intent) {
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        return uris != null ? uris : new LinkedList<>();
    }

    /**
     * Picked documents: several arrive as clip data, a single one as the intent's data.
     */
    public static List<Uri> getUris(Intent intent) {
        List<Uri> uris = new LinkedList<>();
        // A null intent yields an empty list rather than an exception.
        if (intent == null) {
            return uris;
        }
        ClipData clipData = intent.getClipData();
        // Clip data wins: when it is present, the intent's own data is not read.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                // An item that holds no URI adds null to the list.
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        return uris;
    }
}

package app.util;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The content URIs a share intent (SEND or SEND_MULTIPLE) carries in EXTRA_STREAM.
 */
public class ShareIntentParser {

    /**
     * Returns a new list that is never null: it is empty for a null intent, for any other action,
     * or when EXTRA_STREAM is missing.
     */
    public static List<Uri> parse(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        if (intent == null) {
            return uris;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            List<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                // SEND_MULTIPLE keeps the order and any duplicates of the extra's list.
                uris.addAll(streams);
            }
        }
        return uris;
    }
}

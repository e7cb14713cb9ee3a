/*
 * Built by QRouter.build, it collects string extras and an optional source activity. navigation
 * looks the path up in the router and starts the matching activity. Unknown paths and an
 * uninitialised router are logged and ignored.
 */
package com.tencent.qcloud.router.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.qcloud.router.annotation.RouteMeta;

public class Postcard {
    private static final String TAG = "QRouter";

    private final QRouter router;
    private final String path;
    private final Bundle extras = new Bundle();
    private Activity finishSrc;

    Postcard(QRouter router, String path) {
        this.router = router;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    /**
     * The activity is finished once the destination has been started.
     */
    public Postcard finishSrc(Activity activity) {
        this.finishSrc = activity;
        return this;
    }

    public void navigation() {
        RouteMeta meta = router.find(path);
        if (meta == null || meta.getDestination() == null) {
            Log.w(TAG, "no route for " + path);
            return;
        }
        // The source activity is preferred as context; otherwise the application context stored by
        // QRouter.init is used.
        Context context = finishSrc != null ? finishSrc : router.getContext();
        if (context == null) {
            Log.w(TAG, "router not initialised, cannot open " + path);
            return;
        }
        Intent intent = new Intent(context, meta.getDestination());
        intent.putExtras(extras);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The source is finished only after startActivity returns, so the destination has already
        // been launched.
        if (finishSrc != null) {
            finishSrc.finish();
        }
    }
}

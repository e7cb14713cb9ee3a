/*
 * prepare runs the bucket existence check on the background executor and delivers the finished
 * Task to the callback on the main thread. A failed check therefore reaches the callback as a
 * faulted task rather than being thrown. newInstance packs bucket, region and the check results
 * into the route parameters of a texture-rendered Flutter fragment.
 */
package com.qcloud.cos.client.ui;

import android.app.Activity;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.client.ui.flutter.BaseFlutterFragment;
import com.qcloud.cos.client.ui.flutter.FlutterEngineManager;

import app.bucket.ComponentHolder;
import bolts.Continuation;
import bolts.Task;
import io.flutter.embedding.android.RenderMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter page opened on a route with a bucket's parameters.
 */
public class RouteFragment extends BaseFlutterFragment {

    /**
     * Checks in the background that the bucket exists, then hands the answer to the callback on
     * the main thread.
     */
    public static void prepare(Activity activity, String region, String bucket, Continuation<Boolean, Void> callback) {
        // The region's service answers the existence query, and its boolean becomes the Task's
        // result.
        Task.call(() -> ComponentHolder.getInstance().getServiceFactory().getService(region, false).doesBucketExist(bucket),
                CosApplication.getInstance().getExecutors().getBackgroundExecutor())
                .continueWith(callback, CosApplication.getInstance().getExecutors().mainThread());
    }

    public static RouteFragment newInstance(String route, String bucket, String region, Boolean exists,
            Boolean queried, boolean editable) {
        // exists and queried are boxed, so null can be passed and is put into the map as is.
        Map<String, Object> params = new HashMap<>();
        params.put("bucket", bucket);
        params.put("region", region);
        params.put("exists", exists);
        params.put("queried", queried);
        params.put("editable", editable);
        return FlutterEngineManager.getInstance().createFragment(route, params, RouteFragment.class, RenderMode.texture);
    }
}

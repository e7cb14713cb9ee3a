/*
 * First continuation of the monitor setup. When the prepare task completes, it starts the bucket
 * query for its region and bucket. It then chains FragmentAttachCallback, passing itself and the
 * finished task, and returns without waiting.
 */
package com.qcloud.cos.client.ui;

import bolts.Continuation;
import bolts.Task;

import com.app.base.lib.module.remote.BucketQueries;

class MonitorSetupCallback implements Continuation<Boolean, Void> {

    final BucketMonitorActivity activity;
    final String region;
    final String bucket;

    MonitorSetupCallback(BucketMonitorActivity activity, String region,
   String bucket) {
        this.activity = activity;
        this.region = region;
        this.bucket = bucket;
    }

    @Override
    public Void then(Task<Boolean> task) throws Exception {
        BucketQueries.query(region,bucket).continueWithTask(new FragmentAttachCallback(this,task));
        return null;
    }
}

/*
 * Last step of the monitor setup chain. Once the bucket query task finishes, it builds the page
 * fragment from the bucket, the region and both task results, then adds it to the container view.
 */
package com.qcloud.cos.client.ui;

import androidx.fragment.app.FragmentTransaction;

import bolts.Continuation;
import bolts.Task;

import com.qcloud.cos.client.R;

class FragmentAttachCallback implements Continuation<Boolean, Task<Void>> {

    final MonitorSetupCallback monitorSetupCallback;
    /**
     * Raw task from the setup step. Its result is cast to Boolean, so a result of any other type
     * fails with ClassCastException.
     */
    final Task outerTask;

    FragmentAttachCallback(MonitorSetupCallback monitorSetupCallback, Task outerTask) {
        this.monitorSetupCallback = monitorSetupCallback;
        this.outerTask = outerTask;
    }

    @Override
    public Task<Void> then(Task<Boolean> task) throws Exception {
        // Both task results are handed to the page fragment before it is attached
        RouteFragment fragment = RouteFragment.newInstance("/bucketMonitor",  monitorSetupCallback.bucket, monitorSetupCallback.region, (Boolean)outerTask.getResult(),task.getResult(),false);
        FragmentTransaction fragmentTransaction = monitorSetupCallback.activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.flutter_view_container, fragment);
        // Unlike commit, this does not throw when the activity's state was already saved, but the
        // added fragment can then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        return null;
    }
}

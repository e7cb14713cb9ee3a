/*
 * Keeps the caller's callback for later reading through getResultCallback. It hands the fragment
 * to SingleFragmentActivity.startFragment without arguments, which queues the fragment and starts
 * an activity to host it.
 */
package com.qcloud.cos.base.ui.framework;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class FragmentLauncher {

    private NavigationResultCallback resultCallback;

    public NavigationResultCallback getResultCallback() {
        return resultCallback;
    }

    public void launchFragment(Activity activity, Fragment fragment,
                               NavigationResultCallback callback) {
        this.resultCallback = callback;
        SingleFragmentActivity.startFragment(activity, fragment, null);
    }
}

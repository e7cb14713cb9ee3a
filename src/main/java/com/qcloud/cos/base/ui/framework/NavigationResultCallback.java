/*
 * Receives an activity result forwarded by BaseActivity or BaseFragment.
 */
package com.qcloud.cos.base.ui.framework;

import android.content.Intent;

public interface NavigationResultCallback {

    void onResult(int requestCode, int resultCode, Intent data);
}

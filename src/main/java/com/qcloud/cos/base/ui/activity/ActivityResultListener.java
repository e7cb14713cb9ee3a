package com.qcloud.cos.base.ui.activity;

import android.content.Intent;

/**
 * BaseActivity calls onResult only for RESULT_OK, and onBack after default back handling.
 */
public interface ActivityResultListener {

    // 响应 Activity 的 onActivityResult 回调
    void onResult(int requestCode, Intent data);
    // 响应 Activity 的 onBackPressed 事件
    void onBack();
}

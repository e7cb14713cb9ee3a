/*
 * Base for activities that set the layout from layoutId and then run findViews and initViews once
 * in onCreate. Each instance registers with CosApplication while it lives, from onCreate until
 * onDestroy. Activity results go to one stored NavigationResultCallback, set either by the setter
 * or by the three-argument startActivityForResult. That callback receives every result, whatever
 * its request code.
 */
package com.qcloud.cos.base.ui.framework;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qcloud.cos.base.ui.CosApplication;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Only one callback is held, so a newer launch replaces the callback of an earlier pending
     * launch.
     */
    private NavigationResultCallback onNavigationResultCallback;

    protected Bundle args;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.onNavigationResultCallback != null) {
            this.onNavigationResultCallback.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // args is read before the views are set up, so findViews and initViews can use it.
        args = this.getIntent().getBundleExtra("args");
        // The layout must be set before findViews, which looks views up inside it.
        setContentView(layoutId());
        findViews();
        initViews(savedInstanceState);
        CosApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CosApplication.getInstance().removeActivity(this);
    }

    protected abstract int layoutId();

    protected abstract void findViews();

    protected abstract void initViews(Bundle savedInstanceState);

    public void setOnNavigationResultCallback(NavigationResultCallback onNavigationResultCallback) {
        this.onNavigationResultCallback = onNavigationResultCallback;
    }

    public void startActivityForResult(Intent intent, int requestCode,
                                       NavigationResultCallback callback) {
        // The callback is stored before the launch, so it is already in place when the result
        // comes back through onActivityResult.
        this.onNavigationResultCallback = callback;
        startActivityForResult(intent, requestCode);
    }
}

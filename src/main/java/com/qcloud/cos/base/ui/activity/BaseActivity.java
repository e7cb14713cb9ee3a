/*
 * Base screen that fixes the setup order for subclasses. It inflates layoutId(), builds a loading
 * dialog, then calls handleIntent, findViews and setupViews, and finally shows or hides that
 * dialog according to shouldShowLoading(). It registers itself with CosApplication on create and
 * unregisters on destroy. One ActivityResultListener may be attached to receive successful results
 * and back presses.
 */
package com.qcloud.cos.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;

public abstract class BaseActivity extends AppCompatActivity {

    private ActivityResultListener resultListener;
    private MessageDialog loadingDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded; cancelled or failed results reach no listener.
        if (resultCode == RESULT_OK && resultListener != null) {
            resultListener.onResult(requestCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so by the time onBack fires the activity may already be finishing.
        super.onBackPressed();
        if (resultListener != null) {
            resultListener.onBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        loadingDialog = new MessageDialog();

        // Intent data is read before views are found and set up, so setupViews can use fields
        // filled from the extras.
        handleIntent(getIntent());
        findViews();
        setupViews();
        // This must come after the dialog is created above, since setLoading shows or dismisses
        // that same instance.
        setLoading(shouldShowLoading());

        CosApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CosApplication.getInstance().removeActivity(this);
    }

    public void setResultListener(ActivityResultListener resultListener) {
        this.resultListener = resultListener;
    }

    protected abstract void findViews();

    protected void handleIntent(Intent intent) { }

    protected abstract int layoutId();

    protected void setupViews() { }

    public void setLoading(boolean shouldShow) {
        if (shouldShow) {
            DialogFragmentUtils.show(getSupportFragmentManager(), "base_activity_loading_dialog", loadingDialog);
        } else {
            DialogFragmentUtils.dismiss(getSupportFragmentManager(), "base_activity_loading_dialog", loadingDialog);
        }
    }

    protected boolean shouldShowLoading() {
        return false;
    }
}

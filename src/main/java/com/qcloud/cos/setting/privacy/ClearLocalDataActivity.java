/*
 * Wipes local app data after the user confirms. clearLocalData shows a progress dialog that
 * touching outside does not cancel. On the disk executor it then clears all database tables and
 * queues a second task. That task clears downloads, preferences, bucket and task rows, the Glide
 * disk cache and the cache directory. It then posts to the main handler to dismiss the dialog, log
 * out and finish, so logout and finish happen only after every clear step has returned.
 */
package com.qcloud.cos.setting.privacy;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.FileUtils;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.setting.R;

import java.util.concurrent.Executor;

public class ClearLocalDataActivity extends BaseActivity {
    private MessageDialog progressDialog;

    private void clearLocalData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A dialog already under the tag that is not showing, for example one restored after
        // recreation, is shown again. When none exists, or it is already visible, a new one is
        // built and shown.
        progressDialog = (MessageDialog) fragmentManager.findFragmentByTag("CLEAR_LOCAL_CACHE");
        if (progressDialog != null && !progressDialog.isVisible()) {
            progressDialog.show(transaction, "CLEAR_LOCAL_CACHE");
        } else {
            progressDialog = new MessageDialog();
            progressDialog.setMessage(getString(R.string.clearing_local_data));
            progressDialog.setCancelOnTouchOutside(false);
            progressDialog.show(transaction, "CLEAR_LOCAL_CACHE");
        }

        Executor executors = CosApplication.getInstance().getExecutors().getDiskExecutor();
        executors.execute(new Runnable() {
            @Override
            public void run() {
                ComponentHolder.getInstance().getDatabase().clearAllTables();
                // The second task is queued only after clearAllTables returns, so it cannot start
                // before the tables are cleared.
                CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ComponentHolder.getInstance().getSettings().clearDownloads();
                        ComponentHolder.getInstance().getSettings().clearPrefs();

                        ComponentHolder.getInstance().getDatabase().getBucketDao().deleteAll();
                        ComponentHolder.getInstance().getDatabase().getTaskDao().deleteAll();

                        // Glide's clearDiskCache must run off the main thread, which this disk
                        // task ensures.
                        com.bumptech.glide.Glide.get(getApplicationContext()).clearDiskCache();

                        FileUtils.deleteRecursively(getCacheDir());
                        // Dismissing the dialog and finishing the activity must run on the main
                        // thread, so they are posted to the main handler.
                        CosApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                LoginComponentHolder.get().loginManager().logout(false, true);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    private void confirmClearLocalData(View view) {
        ConfirmDialog confirmDialog = new ConfirmDialog<>();
        // Only the positive button starts clearing; the negative callback does nothing.
        confirmDialog.showDialog(getSupportFragmentManager(), "confirmDialog",
                getString(R.string.clear_local_data), getString(R.string.clear_local_data_message),
                getString(R.string.clear_local_data),
                getString(R.string.cancel), 180, false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive(Object object) {
                        clearLocalData();
                    }

                    @Override
                    public void onNegative() {}
                });
    }

    @Override
    protected void findViews() {
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(this::onBackPressed);

        // 清理本地数据
        View clearLocalDataView = findViewById(R.id.clear_local_data);
        clearLocalDataView.setOnClickListener((view) -> confirmClearLocalData(view));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_clear_local_data;
    }
}

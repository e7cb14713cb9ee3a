/*
 * Settings screen whose layout comes from layoutId and whose views are wired up in findViews. The
 * toolbar goes back, one entry requests widget bucket statistics on a background executor, and
 * another opens WebViewActivity with an int flag.
 */
package com.qcloud.cos.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketStatForWidgetRequest;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;

import app.bucket.ComponentHolder;

public class WidgetSettingsActivity extends BaseActivity {

    @Override
    protected void findViews() {
        TextView stdStorage = findViewById(R.id.std_storage_text);
        TextView arcStorage = findViewById(R.id.arc_storage_text);
        initListeners();
    }

    private void initListeners() {
        SimpleToolbar toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(this::onBackPressed);
        findViewById(R.id.no_action_entry).setOnClickListener((v) -> {});
        findViewById(R.id.bucket_stat_test_entry).setOnClickListener((v) -> {
            // Runs on the disk executor so the credential fetch and the API call stay off the main
            // thread.
            CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
                try {
                    // Requests session credentials for ap-beijing, limited by a policy that allows
                    // only monitor:GetMonitorData, then queries stats for a fixed bucket. The
                    // result isn't read here, and client or service failures are only printed.
                    SessionQCloudCredentials creds = ComponentHolder.getInstance().getCredentialProvider().getSessionCredentials("ap-beijing", "{\"version\":\"2.0\",\"statement\":[{\"resource\":\"*\",\"effect\":\"allow\",\"action\":[\"monitor:GetMonitorData\"]}]}");
                    ComponentHolder.getInstance().getServiceFactory().getCloudAPIService(false).getBucketStatForWidget(new GetBucketStatForWidgetRequest("test-1250000000",creds));
                } catch (QCloudClientException | QCloudServiceException e) {
                    e.printStackTrace();
                }
            });
        });
        findViewById(R.id.web_view_entry).setOnClickListener(this::openWebView);
    }

    private void openWebView(View v) {
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("WEB_VIEW_FLAG", 3);
        startActivity(intent);
    }

    /**
     * Hook used by BaseActivity to get this screen's layout resource.
     */
    @Override
    protected int layoutId() {
        return R.layout.activity_widget_settings;
    }
}

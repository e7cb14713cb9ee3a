/*
 * Screen that shows monitoring for one bucket. It takes bucket and region from the launch intent
 * and titles the toolbar with the bucket. It then hands off to RouteFragment.prepare with a
 * MonitorSetupCallback, which later queries the bucket and attaches the page fragment.
 */
package com.qcloud.cos.client.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.base.lib.module.util.CommonUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.client.R;
import com.tencent.qcloud.router.annotation.Route;

@Route(path = "/monitor/bucket")
public class BucketMonitorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucket_monitor);
        String bucket = getIntent().getStringExtra("bucket");
        String region = getIntent().getStringExtra("region");
        SimpleToolbar toolbar = findViewById(R.id.simpleToolBar);
        toolbar.setTitle(bucket);
        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
        // The callback keeps a reference to this activity so the later steps can reach its
        // fragment manager.
        RouteFragment.prepare(this, region, bucket, new MonitorSetupCallback(this,region, bucket));
        CommonUtils.onActivityCreated();
    }
}

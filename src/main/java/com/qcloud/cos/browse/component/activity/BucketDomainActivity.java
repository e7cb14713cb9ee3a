/*
 * Hosts a two-tab screen for one bucket, with BucketDomainFragment on the first tab and
 * AccelerateSettingsFragment on the second. handleIntent stores region and bucket from the
 * launching intent. setupViews then creates the activity-scoped BucketDomainViewModel, gives it
 * those values, starts the domain fetch, and ties its loading flag to the loading indicator. Both
 * fragments share that view model instance.
 */
package com.qcloud.cos.browse.component.activity;

import com.qcloud.cos.browse.R;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.coslib.ui.activities.BaseTabActivity;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.component.domain.BucketDomainViewModel;
import com.qcloud.cos.browse.component.fragments.AccelerateSettingsFragment;
import com.qcloud.cos.browse.component.fragments.BucketDomainFragment;

public class BucketDomainActivity extends BaseTabActivity {
    private String region;
    private String bucket;
    private BucketDomainViewModel viewModel;

    @Override
    protected void handleIntent(Intent intent) {
        // The extras are read under the keys "region" and "bucket". A missing extra leaves the
        // field null, and setupViews passes that null on to the view model.
        region = intent.getStringExtra("region");
        bucket = intent.getStringExtra("bucket");
    }

    @Override
    protected String getFirstTabTitle() {
        return getResources().getString(R.string.domain_info_tab_title);
    }

    @Override
    protected String getSecondTabTitle() {
        return getResources().getString(R.string.accelerate_tab_title);
    }

    @Override
    protected String getToolbarTitle() {
        return getResources().getString(R.string.bucket_domain_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFirstFragment() {
        return new BucketDomainFragment();
    }

    @Override
    protected Fragment createSecondFragment() {
        return new AccelerateSettingsFragment();
    }

    @Override
    protected void setupViews() {
        // The view model is scoped to the activity, so a fragment that looks it up with
        // getActivity() gets this same, already configured instance.
        viewModel = ViewModelProviders.of(this).get(BucketDomainViewModel.class);
        viewModel.setBucketInfo(region, bucket);
        viewModel.fetchDomainInfo();
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                showLoading(loading);
            }
        });
        super.setupViews();
    }
}

/*
 * Shows a bucket in two tabs, a summary list and a domain detail page, held in a two-item
 * ViewPager with an indicator panel under each tab. Bucket name, region and time come from the
 * intent extras and are handed to the fragments before the pager adapter is set. Tab clicks and
 * swipes both end up toggling the indicators, and selecting the detail page reports a tracking
 * event.
 */
package com.qcloud.cos.browse.resource;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.track.event.AuthorityStep;
import app.track.event.TrackHelper;
import app.util.BundleUtils;

import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.fragments.BucketListFragment;
import com.qcloud.cos.browse.resource.detail.BucketDomainFragment;

import java.util.List;

public class BucketDetailActivity extends BaseActivity {
    private ViewPager viewPager;
    BucketDomainFragment detailFragment;
    BucketListFragment infoFragment;
    private String bucketName;
    private String region;
    private String time;

    private View detailPanel;
    private View summaryPanel;
    private TextView detailTab;
    private TextView summaryTab;

    /**
     * Panels are made INVISIBLE rather than GONE, so the hidden one keeps its space in the layout.
     */
    private void showDetailPanel() {
        summaryPanel.setVisibility(View.INVISIBLE);
        detailPanel.setVisibility(View.VISIBLE);
    }

    private void showSummaryPanel() {
        summaryPanel.setVisibility(View.VISIBLE);
        detailPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Any value other than 0 selects the detail tab. The indicator is set here as well as in
     * onPageSelected because the pager fires no selection when it is already on the requested
     * item.
     */
    private void setCurrentItem(final int item) {
        if (item == 0) {
            showSummaryPanel();
            viewPager.setCurrentItem(0);
        } else {
            showDetailPanel();
            viewPager.setCurrentItem(1);
        }
    }

    private void setupViews() {
        viewPager = findViewById(R.id.bucketPager);
        summaryPanel = findViewById(R.id.summaryIndicator);
        detailPanel = findViewById(R.id.detailIndicator);
        summaryTab = findViewById(R.id.summaryTab);
        detailTab = findViewById(R.id.detailTab);

        // Fragments the manager already holds, as after the activity is recreated, are reused
        // instead of creating new instances.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(final Fragment fragment : fragments) {
            if(fragment instanceof BucketListFragment) {
                infoFragment = (BucketListFragment)fragment;
            } else if(fragment instanceof BucketDomainFragment) {
                detailFragment = (BucketDomainFragment)fragment;
            }
        }
        if(infoFragment == null) {
            infoFragment = new BucketListFragment();
        }
        if(detailFragment == null) {
            detailFragment = new BucketDomainFragment();
        }
        // Both fragments get the same region and bucket; only the summary list also receives the
        // time.
        final Bundle bundle = BundleUtils.createBundle("region", region, "bucket", bucketName, "time", time);
        infoFragment.setArguments(bundle);

        detailFragment.setBucket(region, bucketName);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return infoFragment;
                }
                return detailFragment;
            }

            @Override
            public int getCount() {
                // Position 0 is the summary list and every other position the domain page.
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                if (position == 0) {
                    showSummaryPanel();
                } else {
                    showDetailPanel();
                    // Reported on every selection of the detail page, whether reached by swipe or
                    // by tab click.
                    TrackHelper.reportBucketDetailStatus(AuthorityStep.CHECK_DOMAIN);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        detailTab.setOnClickListener(v -> onDetailTabClick(v));
        summaryTab.setOnClickListener(v -> onSummaryTabClick(v));
        // Starts on the summary tab and sets its indicator, since no page-selected event fires for
        // the initial item.
        setCurrentItem(0);
    }

    private void onDetailTabClick(View v) {
        setCurrentItem(1);
    }

    private void onSummaryTabClick(View v) {
        setCurrentItem(0);
    }

    private void readIntent(final Intent intent) {
        // Without an intent or extras the fields stay null; with extras, any missing key becomes
        // an empty string.
        if(intent == null || intent.getExtras() == null) {
            return;
        }

        final Bundle bundle = intent.getExtras();
        bucketName = bundle.getString("name", "");
        region = bundle.getString("region", "");
        time = bundle.getString("time", "");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucket_detail);

        ScreenUtils.applyTranslucentStatus(this);

        final SimpleToolbar simpleToolbar = findViewById(R.id.simpleToolbar);
        simpleToolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                finish();
            }
        });

        // The intent must be read before setupViews, which passes these fields to the fragments.
        readIntent(getIntent());
        setupViews();
    }
}

/*
 * Shows a detail page for one bucket: its name, region label, creation time, a description, a
 * multi-AZ hint and the intelligent-tiering state. The base fragment calls createViewModel,
 * bindViews, observeViewModel and onDataLoaded. BucketViewModel keeps region, bucket and time from
 * the arguments, passes region and bucket to BucketDataSource, and copies all three into each
 * result in transformResult. The data source itself fills in only the two feature flags. It posts
 * loading, runs the multi-AZ and intelligent-tiering queries one after the other, then posts
 * success.
 */
package com.qcloud.cos.browse.component.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;

import app.backup.bucket.BucketFeatureQuery;
import f.d.a.a.l.util.TimeUtils;
import app.track.event.TrackHelper;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.framework.BaseFragment;
import com.qcloud.cos.base.ui.framework.BaseViewModel;
import com.qcloud.cos.base.ui.framework.DataSource2;
import com.qcloud.cos.base.ui.framework.UiModel;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

import java.text.ParseException;

public class BucketListFragment extends BaseFragment<BucketListFragment.BucketInfo> {

    private TextView titleView;
    private TextView regionView;
    private TextView timeView;
    private TextView descriptionView;
    private SimpleToolbar toolbar;
    private View hintView;
    private SideClickableItemView accelerateItem;

    private void onBackClick() {
        handleBackPressed();
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Scoped to this fragment rather than the activity, so each detail page keeps its own
        // bucket state.
        return ViewModelProviders.of(this).get(BucketViewModel.class);
    }

    @Override
    protected void bindViews(View view) {
        TrackHelper.reportBucketDetailPageView();
        titleView = view.findViewById(ViewIds.resIdH1);
        regionView = view.findViewById(ViewIds.resIdI);
        timeView = view.findViewById(ViewIds.resIdLowerU2);
        descriptionView = view.findViewById(ViewIds.resIdLowerY0);
        toolbar = view.findViewById(ViewIds.resIdLowerP2);
        hintView = view.findViewById(ViewIds.resIdA4);
        accelerateItem = view.findViewById(ViewIds.resIdLowerO4);
    }

    @Override
    protected void observeViewModel() {
        // Base observation is set up first, and only then is the toolbar back action routed to
        // handleBackPressed.
        super.observeViewModel();
        toolbar.setOnBackClickListener(() -> onBackClick());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.browse_layout_x;
    }

    @Override
    protected void onDataLoaded(BucketInfo bucketInfo, Object payload) {
        titleView.setText(bucketInfo.bucket);
        // Shows the region label followed by the raw region id in parentheses; for example, region
        // "ap-guangzhou" gives "<label> (ap-guangzhou)".
        regionView.setText(String.format("%s (%s)", RegionsManager.getInstance().getLabel(bucketInfo.region), bucketInfo.region));
        // If the time string fails to parse, the stack trace is printed and the time view keeps
        // its previous text; the rest of the page still renders.
        try {
            timeView.setText(TimeUtils.parseUtc(bucketInfo.time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        descriptionView.setText(getString(ResourceIds.resIdLowerE0, bucketInfo.bucket, bucketInfo.region));
        ViewUtils.setVisible(hintView, bucketInfo.multiAz);
        // One of two string resources is chosen by the intelligentTiering flag.
        accelerateItem.setRightText(bucketInfo.intelligentTiering ? getResources().getString(ResourceIds.resIdQ2) : getResources().getString(ResourceIds.resIdP2));
    }

    @Override
    protected void showError(String s) {

    }

    /**
     * bucket, region and time are copied in by BucketViewModel.transformResult; multiAz and
     * intelligentTiering are filled by BucketDataSource.
     */
    static class BucketInfo implements UiModel {
        public String bucket;
        public String region;
        public String time;
        public boolean multiAz;
        public boolean intelligentTiering;
    }

    public static class BucketViewModel extends BaseViewModel<BucketInfo> {

        private String region;
        private String bucket;
        private String time;
        private BucketDataSource dataSource;

        @Override
        public DataSource2 createDataSource() {
            dataSource = new BucketDataSource();
            return dataSource;
        }

        /**
         * The region and bucket must be handed to the data source before the base class starts
         * observing it, so loadArguments has to run before this method or the queries receive
         * nulls.
         */
        @Override
        public void observeDataSource() {
            dataSource.setArguments(region, bucket);
            super.observeDataSource();
        }

        @Override
        protected Resource<BucketInfo> transformResult(Resource<BucketInfo> resource) {
            // A result with null data, such as the loading state, passes through unchanged.
            BucketInfo bucketInfo = resource.data;
            if (bucketInfo != null) {
                bucketInfo.region = region;
                bucketInfo.bucket = bucket;
                bucketInfo.time = time;
            }
            return resource;
        }

        @Override
        public void loadArguments(Bundle bundle) {
            // A null bundle leaves region, bucket and time null.
            if (bundle != null) {
                region = bundle.getString("region");
                bucket = bundle.getString("bucket");
                time = bundle.getString("time");
            }
        }
    }

    static class BucketDataSource extends DataSource2<BucketInfo> {

        private String region;
        private String bucket;
        MutableLiveData<Resource<BucketInfo>> resultLiveData = new MutableLiveData<>();

        /**
         * Each call creates a fresh BucketInfo and restarts both queries, but always returns the
         * same LiveData. postValue is used so results can be posted from whichever thread the
         * tasks finish on.
         */
        @Override
        public LiveData<Resource<BucketInfo>> getResultLiveData() {
            BucketInfo bucketInfo = new BucketInfo();
            resultLiveData.postValue(Resource.loading(null));

            BucketFeatureQuery.isMultiAzBucket(region, bucket).continueWithTask(new bolts.Continuation<Boolean, bolts.Task<Boolean>>() {
                @Override
                public bolts.Task<Boolean> then(bolts.Task<Boolean> task) throws Exception {
                    // Boolean.TRUE.equals treats a null task result as false.
                    bucketInfo.multiAz = Boolean.TRUE.equals(task.getResult());
                    // Returning the second query from this continuation makes the two lookups run
                    // one after the other, not in parallel.
                    return BucketFeatureQuery.isIntelligentTieringEnabled(region, bucket);
                }
            }).continueWithTask(new bolts.Continuation<Boolean, bolts.Task<Void>>() {
                @Override
                public bolts.Task<Void> then(bolts.Task<Boolean> task) throws Exception {
                    bucketInfo.intelligentTiering = Boolean.TRUE.equals(task.getResult());
                    // Success is posted only after both flags are set, so observers never see a
                    // half-filled BucketInfo.
                    resultLiveData.postValue(Resource.success(bucketInfo));
                    return null;
                }
            });
            return resultLiveData;
        }

        public void setArguments(String region, String bucket) {
            this.region = region;
            this.bucket = bucket;
        }

    }
}

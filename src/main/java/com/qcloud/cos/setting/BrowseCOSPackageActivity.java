/*
 * Shows a user's resource packages on two swipeable pages, valid at position 0 and expired at
 * position 1, each a PackageListFragment configured through setValid. Tab labels and a pair of
 * indicator views mirror the selected page. Tab clicks go through setCurrentItem, and page
 * changes, whether from a click or a swipe, arrive in onPageSelected, which restyles the tabs and
 * reports the chosen tab. The nested PackageAdapter and PackageViewHolder render a list of
 * packages through COSResourceItemView and forward each row's more-button click to an
 * OnItemClickListener.
 */
package com.qcloud.cos.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourcePackageResult;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;

import cos.app.base.core.lib.report.PackageStatus;
import cos.app.base.core.lib.report.Reporter;

import java.util.List;

// 浏览资源包
public class BrowseCOSPackageActivity extends AppCompatActivity {

    private SimpleToolbar toolbar;
    private ViewPager pager;

    private View validPageIndicator;
    private View expiredPageIndicator;

    private TextView validTab;
    private TextView expiredTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_package);
        // Reports the visit once each time the activity is created.
        Reporter.reportBrowsePackage();
        // Runs after setContentView because every lookup in initViews needs the inflated layout.
        initViews();
    }

    void initViews(){
        pager = findViewById(R.id.view_pager);
        validPageIndicator = findViewById(R.id.valid_indicator);
        expiredPageIndicator = findViewById(R.id.expired_indicator);
        validTab = findViewById(R.id.valid_tab);
        expiredTab = findViewById(R.id.expired_tab);
        toolbar = findViewById(R.id.toolbar);

        // Styles the valid tab as selected before the pager is set up, so the first frame already
        // matches page 0.
        showValidTab();

        // Both fragments are built up front and captured by the adapter below, which only returns
        // them and never creates new ones.
        PackageListFragment validFragment = new PackageListFragment();
        validFragment.setValid(true);
        PackageListFragment expiredFragment = new PackageListFragment();
        expiredFragment.setValid(false);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 maps to the expired list, and getCount limits
                // positions to 0 and 1.
                return position == 0 ? validFragment : expiredFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Called for swipes as well as for tab clicks, so this is the one place where the
                // tab choice is reported; for clicks the restyling here repeats what
                // setCurrentItem already did.
                if(position == 0){
                    showValidTab();
                    Reporter.reportPackageTab(PackageStatus.VALID);
                } else {
                    showExpiredTab();
                    Reporter.reportPackageTab(PackageStatus.EXPIRED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        expiredTab.setOnClickListener(this::onExpiredTabClicked);
        validTab.setOnClickListener(this::onValidTabClicked);


        // Starts on the valid page through the same path a tab click uses.
        this.setCurrentItem(0);
        toolbar.setOnBackClickListener(this::onBackClicked);
    }

    /**
     * Only one indicator is visible at a time, and INVISIBLE rather than GONE keeps the hidden
     * one's space in the layout.
     */
    private void showExpiredTab() {
        validPageIndicator.setVisibility(View.INVISIBLE);
        expiredPageIndicator.setVisibility(View.VISIBLE);
        validTab.setTextColor(getResources().getColor(R.color.text_primary));
        expiredTab.setTextColor(getResources().getColor(R.color.tab_selected));

    }

    private void showValidTab() {
        validPageIndicator.setVisibility(View.VISIBLE);
        expiredPageIndicator.setVisibility(View.INVISIBLE);
        validTab.setTextColor(getResources().getColor(R.color.tab_selected));
        expiredTab.setTextColor(getResources().getColor(R.color.text_primary));
    }

    /**
     * Restyles the tabs immediately and then moves the pager; 0 selects the valid page and any
     * other value selects the expired page.
     */
    private void setCurrentItem(int item) {
        if(item == 0){
            showValidTab();
            pager.setCurrentItem(0);
        }
        else {
            showExpiredTab();
            pager.setCurrentItem(1);
        }
    }

    private void onExpiredTabClicked(View v) {
        this.setCurrentItem(1);
    }

    private void onValidTabClicked(View v) {
        this.setCurrentItem(0);
    }

    private void onBackClicked() {
        onBackPressed();
    }

    /**
     * Expects the row layout to contain a COSResourceItemView with id resource_item, or the cast
     * fails.
     */
    static class PackageViewHolder extends RecyclerView.ViewHolder {

        private COSResourceItemView resourceItemView;

        public PackageViewHolder(View v) {
            super(v);
            resourceItemView = (COSResourceItemView) v.findViewById(R.id.resource_item);
        }

        void bind(GetResourcePackageResult.Package pkg) {
            resourceItemView.setPackage(pkg);
        }

        public void setMoreClickListener (COSResourceItemView.OnMoreClickListener listener) {
            resourceItemView.setOnMoreClickListener(listener);
        }
    }

    /**
     * Holds the package list by reference, and a null list counts as empty.
     */
    static class PackageAdapter extends RecyclerView.Adapter<PackageViewHolder> {

        private List<GetResourcePackageResult.Package> packages;

        private OnItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
            // Skips binding when the list is null or shorter than the position, so the holder
            // keeps whatever content it showed before.
            if (packages != null && packages.size() > position) {
                holder.bind(packages.get(position));
                // Set again on every bind because holders are recycled. The callback reads
                // itemClickListener at click time, so a listener set later still receives clicks.
                holder.setMoreClickListener(new COSResourceItemView.OnMoreClickListener() {
                    @Override
                    public void onMoreClick(View v, GetResourcePackageResult.Package pkg) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, pkg);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_resource_package, parent, false);

            return new PackageViewHolder(view);
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * Replaces the list and redraws every row. Later changes to the same list object show only
         * after another notify.
         */
        public void setPackages(List<GetResourcePackageResult.Package> ps) {
            this.packages = ps;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return packages != null ? packages.size() : 0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, GetResourcePackageResult.Package pkg);
    }
}

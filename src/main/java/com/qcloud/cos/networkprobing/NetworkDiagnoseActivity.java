/*
 * Hosts two pages in a ViewPager, a ProbeContainerFragment and a NetworkProbeFragment, both built
 * from the REGION and BUCKET intent extras, and keeps two indicator panels in step with the
 * visible page. Tab clicks go through setCurrentItem, which moves the pager and updates the
 * panels, while swipes reach onPageSelected, which only updates the panels.
 */
package com.qcloud.cos.networkprobing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qcloud.cos.base.ui.BaseActivity;
import com.tencent.qcloud.router.annotation.Route;

@Route(path = "/network/diagnose")
public class NetworkDiagnoseActivity extends BaseActivity {

    private ViewPager viewPager;

    private View firstPanel, secondPanel;
    private Fragment firstFragment, secondFragment;

    /**
     * Any value other than 0 selects the second page, because the pager holds exactly two.
     */
    private void setCurrentItem(int currentItem) {
        if (currentItem == 0) {
            showFirstPanel();
            viewPager.setCurrentItem(0);
        } else {
            showSecondPanel();
            viewPager.setCurrentItem(1);
        }
    }

    private void showFirstPanel() {
        firstPanel.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden panel's space, so the tab row does not shift
        // when switching.
        secondPanel.setVisibility(View.INVISIBLE);
    }

    private void showSecondPanel() {
        firstPanel.setVisibility(View.INVISIBLE);
        secondPanel.setVisibility(View.VISIBLE);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onFirstTabClicked(View view) {
        setCurrentItem(0);
    }

    private void onSecondTabClicked(View view) {
        setCurrentItem(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.network_diagnose_activity);

        firstPanel = findViewById(R.id.firstPanel);
        secondPanel = findViewById(R.id.secondPanel);

        TextView firstTab = (TextView) findViewById(R.id.firstTab);
        TextView secondTab = (TextView) findViewById(R.id.secondTab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        findViewById(R.id.backButton).setOnClickListener(this::onBackClicked);

        // Either extra may be missing; ProbeContainerFragment then falls back to asking the user
        // for a domain.
        String region = getIntent().getStringExtra("REGION");
        String bucketName = getIntent().getStringExtra("BUCKET");
        // Both fragments are built once here and handed back by getItem, so the pager reuses these
        // same instances.
        firstFragment = ProbeContainerFragment.newInstance(region, bucketName);
        secondFragment = NetworkProbeFragment.newInstance(region, bucketName);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the probe container; every other position, in practice only 1, is
                // the second fragment.
                return position == 0 ? firstFragment : secondFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    showFirstPanel();
                } else {
                    showSecondPanel();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        firstTab.setOnClickListener(this::onFirstTabClicked);
        secondTab.setOnClickListener(this::onSecondTabClicked);

        // Set explicitly because the page-change listener is not called for the page shown at
        // start.
        showFirstPanel();
    }
}

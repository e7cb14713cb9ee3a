/*
 * Two-tab screen made of a toolbar, two tab labels with indicators and a ViewPager holding two
 * fragments that a subclass supplies. onCreate inflates the layout, finds the views and calls
 * handleIntent, and only then calls setupViews, so a subclass can read the intent before its
 * fragments are created. Tab clicks move the pager, and page swipes call the same indicator
 * methods, so one indicator is visible at a time. showLoading shows or hides one shared message
 * dialog.
 */
package com.qcloud.cos.base.coslib.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;

import com.qcloud.cos.base.ui.R;

public abstract class BaseTabActivity extends AppCompatActivity {

    private ImageView actionButton;
    private TextView firstTabView;
    private TextView secondTabView;

    private View firstIndicator;
    private View secondIndicator;

    private SimpleToolbar toolbar;
    private ViewPager viewPager;

    /**
     * Default texts are used unless a subclass overrides the title methods; setupViews reads each
     * one once.
     */
    protected String getToolbarTitle() {
        return "title";
    }


    protected String getFirstTabTitle() {
        return "tab1";
    }

    protected String getSecondTabTitle() {
        return "tab2";
    }

    /**
     * setupViews calls each factory once, and the adapter then hands out the same two instances.
     */
    protected abstract Fragment createFirstFragment();
    protected  abstract Fragment createSecondFragment();

    /**
     * Receives actionButton itself, because onActionButtonClicked forwards that view.
     */
    protected void onActionClick(View view) {
        // should be implemented in sub class
    }

    /**
     * Created in setupViews, so showLoading relies on onCreate having run.
     */
    private MessageDialog loadingDialog;

    private Fragment firstFragment, secondFragment;

    private void onToolbarBack() {
        onBackPressed();
    }

    /**
     * setupViews dereferences every view found here, so an override must still assign them all.
     */
    protected void findViews() {
        firstIndicator = findViewById(R.id.firstIndicator);
        secondIndicator = findViewById(R.id.secondIndicator);

        firstTabView = findViewById(R.id.firstTab);
        secondTabView = findViewById(R.id.secondTab);

        viewPager = findViewById(R.id.viewPager);
        toolbar = findViewById(R.id.toolbar);

        actionButton = findViewById(R.id.actionButton);
    }

    private void onFirstTabClick(View view) {
        setCurrentItem(0);
    }

    private void onSecondTabClick(View view) {
        setCurrentItem(1);
    }

    /**
     * Any index other than 0 selects the second page.
     */
    private void setCurrentItem(int index) {
        if (index == 0) {
            showFirstTab();
            viewPager.setCurrentItem(0);
        } else {
            showSecondTab();
            viewPager.setCurrentItem(1);
        }
    }

    private void showFirstTab() {
        firstIndicator.setVisibility(View.VISIBLE);
        secondIndicator.setVisibility(View.INVISIBLE);
    }

    private void showSecondTab() {
        firstIndicator.setVisibility(View.INVISIBLE);
        secondIndicator.setVisibility(View.VISIBLE);
    }

    private void onActionButtonClicked(View view) {
        onActionClick(actionButton);
    }

    /**
     * Both branches pass the same fragment tag and the same dialog instance.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            DialogFragmentUtils.show(this.getSupportFragmentManager(), "loadingDialog", loadingDialog);
        } else {
            DialogFragmentUtils.dismiss(this.getSupportFragmentManager(), "loadingDialog", loadingDialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity);
        ScreenUtils.applyTranslucentStatus(this);
        findViews();
        // Runs before setupViews, so data a subclass keeps from the intent is available to
        // createFirstFragment and createSecondFragment.
        handleIntent(getIntent());
        setupViews();
    }

    protected void setupViews() {
        actionButton.setOnClickListener(this::onActionButtonClicked);

        loadingDialog = new MessageDialog();

        firstFragment = createFirstFragment();
        secondFragment = createSecondFragment();

        // Position 0 maps to the first fragment and every other position to the second; the count
        // is fixed at 2.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return i == 0 ? firstFragment : secondFragment;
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
                // Keeps the indicators in step when the user swipes instead of tapping a tab.
                if (position == 0) {
                    showFirstTab();
                } else {
                    showSecondTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        toolbar.setOnBackClickListener(this::onToolbarBack);
        firstTabView.setOnClickListener(this::onFirstTabClick);
        secondTabView.setOnClickListener(this::onSecondTabClick);

        firstTabView.setText(getFirstTabTitle());
        secondTabView.setText(getSecondTabTitle());

        toolbar.setTitle(getToolbarTitle());
        // Matches the pager's starting page, 0.
        showFirstTab();
    }

    protected void handleIntent(Intent intent) {
        // may be implemented in sub class.
    }
}

/*
 * Custom bottom tab bar with three tabs. It inflates its own layout into itself and wires each tab
 * container's click to report a fixed position (0 bucket, 1 transfer, 2 person) to an optional
 * listener. It then marks only that tab's indicator as selected. In each click path the listener
 * runs before the selection changes, and selectBucketTab reproduces the bucket click from code,
 * listener included.
 */
package com.qcloud.cos.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qcloud.cos.base.ui.SimplePageIndicator;
import com.qcloud.cos.client.R;

public class COSPageIndicators extends LinearLayout {

    // 桶页的tab
    private View bucketTabContainer;
    private SimplePageIndicator bucketTab;

    // 传输页的tab
    private View transferTabContainer;
    private SimplePageIndicator transferTab;

    // 个人页的tab
    private View personTabContainer;
    private SimplePageIndicator personTab;

    private OnPageClickedListener pageClickedListener;

    public COSPageIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // With attachToRoot true the inflated children are added to this LinearLayout and the
        // returned view is this layout, so the lookups below search the tabs just added.
        View container = LayoutInflater.from(context).inflate(R.layout.page_indicators,this,true);

        bucketTabContainer = container.findViewById(R.id.bucketTabContainer);
        bucketTab = (SimplePageIndicator)container.findViewById(R.id.bucketTab);

        transferTabContainer = container.findViewById(R.id.transferTabContainer);
        transferTab = (SimplePageIndicator)container.findViewById(R.id.transferTab);

        personTabContainer = container.findViewById(R.id.personTabContainer);
        personTab = (SimplePageIndicator)container.findViewById(R.id.personTab);

        // Click handlers sit on the container views rather than on the indicator views themselves.
        bucketTabContainer.setOnClickListener(this::onBucketTabClicked);
        transferTabContainer.setOnClickListener(this::onTransferTabClicked);
        personTabContainer.setOnClickListener(this::onPersonTabClicked);
    }

    private void onBucketTabClicked(View view) {
        if (pageClickedListener != null)
            pageClickedListener.onPageClicked(0);
        selectTab(0);
    }

    private void onTransferTabClicked(View view) {
        if (pageClickedListener != null)
            pageClickedListener.onPageClicked(1);

        selectTab(1);
    }

    private void onPersonTabClicked(View view) {
        if (pageClickedListener != null)
            pageClickedListener.onPageClicked(2);

        selectTab(2);
    }

    /**
     * Indices outside 0..2 fall through to default and leave the current selection untouched.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                setTabSelection(false, true, false, false);
                break;
            case 1:
                setTabSelection(false, false, true, false);
                break;
            case 2:
                setTabSelection(false, false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets each indicator's selected state from its flag; every call from selectTab passes exactly
     * one true among the bucket, transfer and person arguments.
     */
    private void setTabSelection(boolean recentTabSelected, boolean bucketTabSelected,
                                 boolean transferTabSelected, boolean personTabSelected) {
        bucketTab.setSelected(bucketTabSelected);
        transferTab.setSelected(transferTabSelected);
        personTab.setSelected(personTabSelected);
    }

    /**
     * Selects the bucket tab as if it were tapped, so a registered listener first gets position 0;
     * called before a listener is set, it only updates the indicators.
     */
    public void selectBucketTab() {
        if (pageClickedListener != null)
            pageClickedListener.onPageClicked(0);

        selectTab(0);
    }

    /**
     * Replaces any previous listener; passing null stops notifications, since every caller checks
     * for null.
     */
    public void setOnPageClickedListener(OnPageClickedListener onPageClickedListener) {
        this.pageClickedListener = onPageClickedListener;
    }

    public interface OnPageClickedListener {
        void onPageClicked(int position);
    }
}

/*
 * Shows a bucket's domain settings and lets the user choose how downloads are addressed.
 * onCreateView gets a BucketDomainViewModel scoped to the host activity, so other fragments in
 * that activity share its state. It then binds the rows, subscribes to four LiveData streams that
 * drive the update methods, builds two wheel pickers and wires the click listeners. Picker
 * confirmations go only to the view model and never touch the rows, so the rows change only when
 * an observed stream emits. Tapping the CDN or custom-source row opens a StringListFragment that
 * lists those domain names.
 */
package com.qcloud.cos.browse.component.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import app.track.event.TrackHelper;
import com.qcloud.cos.base.coslib.db.bucketconfig.DomainType;
import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.domain.BucketDomainViewModel;

import java.util.ArrayList;
import java.util.List;

public class BucketDomainFragment extends BaseFragment {

    /**
     * Obtained in onCreateView before any other setup step, because the observers, pickers and
     * listeners all read from it.
     */
    private BucketDomainViewModel viewModel;

    private SideClickableItemView regionItem;
    private SideClickableItemView fileEndpointItem;
    private SideClickableItemView cdnDomainItem;
    private SideClickableItemView customSourceItem;
    private SideClickableItemView downloadDomainItem;
    private SideClickableItemView customDomainItem;

    private TextView cdnDomainsHint;
    private TextView customSourceHint;

    /**
     * Both pickers are built once per view creation in createPickers and reused; their items are
     * reloaded from the view model every time one is shown.
     */
    private WheelPickerDialog downloadDomainPicker;
    private WheelPickerDialog domainPicker;

    /**
     * The Boolean is unboxed here, so the stream must emit non-null values. When it is true the
     * row shows the view model's file endpoint, and when it is false it shows a fixed string
     * resource.
     */
    private void updateFileEndpoint(Boolean enabled) {
        fileEndpointItem.setRightText(enabled ? viewModel.getFileEndpoint() : getResources().getString(ResourceIds.resIdLowerL1));
    }

    /**
     * The row and its hint are shown or hidden together, and only the list size is used. For
     * example, 3 domains make the row's right text the count resource formatted with 3, and an
     * empty list hides both views.
     */
    private void updateCdnDomains(List domains) {
        ViewUtils.setVisible(cdnDomainItem, !domains.isEmpty());
        ViewUtils.setVisible(cdnDomainsHint, !domains.isEmpty());
        cdnDomainItem.setRightText(getResources().getString(ResourceIds.resIdLowerA3, domains.size()));
    }

    /**
     * Works the same way as the CDN row, but for the custom-source domains.
     */
    private void updateCustomSourceDomains(List domains) {
        ViewUtils.setVisible(customSourceItem, !domains.isEmpty());
        ViewUtils.setVisible(customSourceHint, !domains.isEmpty());
        customSourceItem.setRightText(getResources().getString(ResourceIds.resIdLowerA3, domains.size()));
    }

    /**
     * The pair holds the DomainType first and the custom domain string second. The custom domain
     * text is set on every emission, even while the row is hidden, so it is already current when a
     * CUSTOM_CDN or CUSTOM_SOURCE selection makes the row visible.
     */
    private void updateDownloadDomain(Pair pdata) {
        LogHelper.info(BucketDomainFragment.class, "observe download domain {%s, %s}", pdata.first, pdata.second);
        downloadDomainItem.setRightText(((DomainType)pdata.first).getDisplayName());
        customDomainItem.setRightText((String)pdata.second);
        ViewUtils.setVisible(customDomainItem, pdata.first == DomainType.CUSTOM_CDN || pdata.first == DomainType.CUSTOM_SOURCE);
    }

    /**
     * Items are re-read from the view model on each show so the wheel offers the current custom
     * domain list.
     */
    private void showDomainPicker() {
        domainPicker.setItems(viewModel.getCustomDomains());
        DialogFragmentUtils.show(getFragmentManager(), "chooseDomainFragment", domainPicker);
    }

    private void showDownloadDomainPicker() {
        downloadDomainPicker.setItems(viewModel.getDomainTypes());
        DialogFragmentUtils.show(getFragmentManager(), "chooseDownloadDomain", downloadDomainPicker);
    }

    private void showCdnDomainList() {
        showContent(getResources().getString(ResourceIds.resIdLowerF0), viewModel.getCdnDomainList());
    }

    private void showCustomSourceDomainList() {
        showContent(getResources().getString(ResourceIds.resIdLowerI0), viewModel.getCustomSourceDomainList());
    }

    /**
     * Each string is wrapped as a Parcelable StringItem so the list can travel in the Bundle under
     * "content", next to "title". A null or empty list still starts the page, just with no rows.
     */
    private void showContent(String bannerText, List<String> content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", bannerText);
        ArrayList<StringListFragment.StringItem> items = new ArrayList<>();
        if (content != null && !content.isEmpty()) {
            for (String s : content) {
                items.add(new StringListFragment.StringItem(s));
            }
        }

        bundle.putParcelableArrayList("content", items);
        FragmentContainerActivity.startFragment(BucketDomainFragment.this, StringListFragment.class, bundle);
    }

    /**
     * Must run before observeViewModel, because the update methods write into the row and hint
     * fields assigned here.
     */
    private void initViews(View root) {

        regionItem = root.findViewById(ViewIds.resIdD0);
        fileEndpointItem = root.findViewById(ViewIds.resIdF0);
        cdnDomainItem = root.findViewById(ViewIds.resIdK0);
        customSourceItem = root.findViewById(ViewIds.resIdM0);
        downloadDomainItem = root.findViewById(ViewIds.resIdLowerJ4);
        customDomainItem = root.findViewById(ViewIds.resIdLowerM4);

        TextView domainHint = root.findViewById(ViewIds.resIdE0);
        TextView endpointHint = root.findViewById(ViewIds.resIdG0);
        cdnDomainsHint = root.findViewById(ViewIds.resIdL0);
        customSourceHint = root.findViewById(ViewIds.resIdN0);
        TextView downloadHint = root.findViewById(ViewIds.resIdH2);
    }

    /**
     * Confirming the download picker records a tracking event before handing the chosen type name
     * to the view model. Cancelling either picker does nothing.
     */
    private void createPickers() {
        downloadDomainPicker = new WheelPickerDialog();
        downloadDomainPicker.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(String item) {
                TrackHelper.reportBucketDomainInfoDownloadClick();
                viewModel.selectDomainType(item);
            }

            @Override
            public void onCancel() {

            }
        });

        // This picker chooses one concrete custom domain, which the view model receives by name.
        domainPicker = new WheelPickerDialog();
        domainPicker.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(String item) {
                viewModel.selectDomain(item);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void setupListeners() {
        // The region endpoint is read once here and is not observed, so it is not refreshed while
        // the view stays open.
        regionItem.setRightText(viewModel.getRegionEndpoint());
        downloadDomainItem.setOnClickListener(v -> onDownloadDomainClick(v));
        customDomainItem.setOnClickListener(v -> onCustomDomainClick(v));
        cdnDomainItem.setOnClickListener(v -> onCdnDomainsClick(v));
        customSourceItem.setOnClickListener(v -> onCustomSourceClick(v));
    }

    private void observeViewModel() {
        // The fragment is the lifecycle owner, so each stream delivers its current value once the
        // fragment is started. The rows therefore fill with whatever the shared view model already
        // holds.
        viewModel.getDefaultCdnEnabled().observe(this, data -> updateFileEndpoint(data));
        viewModel.getCdnDomains().observe(this, data -> updateCdnDomains(data));
        viewModel.getCustomSourceDomains().observe(this, data -> updateCustomSourceDomains(data));
        viewModel.getDomainSelection().observe(this, data -> updateDownloadDomain(data));
    }

    private void onDownloadDomainClick(View view) {
        showDownloadDomainPicker();
    }

    private void onCustomDomainClick(View view) {
        showDomainPicker();
    }

    private void onCdnDomainsClick(View view) {
        showCdnDomainList();
    }

    private void onCustomSourceClick(View view) {
        showCustomSourceDomainList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the view model must exist before the observers and listeners use it,
        // and initViews must assign the views before any observer callback writes to them.
        View root = inflater.inflate(R.layout.browse_layout_y, container, false);
        viewModel = ViewModelProviders.of(getActivity()).get(BucketDomainViewModel.class);
        initViews(root);
        observeViewModel();
        createPickers();
        setupListeners();
        TrackHelper.reportBucketDomainInfoPageView();
        return root;
    }

}

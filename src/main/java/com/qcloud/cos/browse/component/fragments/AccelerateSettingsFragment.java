/*
 * Lets the user turn global acceleration on or off for a bucket and choose which upload domain to
 * use. It reads and writes the BucketDomainViewModel owned by the hosting activity. The
 * configuration observer shows or hides the upload-domain rows and the status text, and the
 * enabled observer sets the chosen domain label. The confirm dialog asks the view model to switch
 * to the opposite of the current acceleration state, while the wheel picker only passes the chosen
 * domain to updateAccelerateLocally.
 */
package com.qcloud.cos.browse.component.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.util.CollectionUtils;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.domain.BucketDomainViewModel;
import com.tencent.cos.xml.model.tag.AccelerateConfiguration;

import app.track.event.TrackHelper;

import java.util.List;

public class AccelerateSettingsFragment extends BaseFragment {
    private SideClickableItemView accelerateItem;
    private TextView accelerateStatusText;
    private View uploadDomainRow;
    private SideClickableItemView uploadDomainItem;
    private TextView uploadDomainText;
    private BucketDomainViewModel viewModel;
    /**
     * Built once in setupDomainDialog and shown again on each tap of the upload-domain row.
     */
    private WheelPickerDialog domainOptions;
    /**
     * Created once here; its title, message, buttons and listener are supplied on every showDialog
     * call.
     */
    private ConfirmDialog confirmDialog;

    private void initViews(View view) {
        accelerateItem = view.findViewById(R.id.accelerate_item);
        accelerateStatusText = view.findViewById(R.id.accelerate_status_text);
        uploadDomainRow = view.findViewById(R.id.upload_domain_row);
        uploadDomainItem = view.findViewById(R.id.upload_domain_item);
        uploadDomainText = view.findViewById(R.id.upload_domain_text);
    }

    private void setupDomainDialog() {
        Resources resources = getResources();
        domainOptions = new WheelPickerDialog();
        // The order is significant: index 0 is the default domain and index 1 is the accelerated
        // one, which onConfirm compares against.
        List<String> options = CollectionUtils.listOf(new String[]{resources.getString(R.string.upload_domain_default),
                resources.getString(R.string.upload_domain_accelerate)});
        domainOptions.setItems(options);
        domainOptions.setCallback(new WheelPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(String value) {
                TrackHelper.reportBucketAccelerateUploadClick();
                // the second option stands for the accelerated upload domain
                boolean accelerated = value.equals(options.get(1));
                // Picking the accelerate label passes true, and picking the default label passes
                // false.
                viewModel.updateAccelerateLocally(accelerated);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog = new ConfirmDialog<>();
    }

    private void setupClickListeners() {
        uploadDomainItem.setOnClickListener((v) -> {
            showDomainDialog(v);
        });

        accelerateItem.setOnClickListener((v)-> {
            showAccelerateConfirm(v);
        });
    }

    /**
     * Both observers write to views, so views must be bound before this runs. The fragment itself
     * is the lifecycle owner.
     */
    private void observeViewModel() {
        viewModel.getAccelerateConfiguration().observe(this, (config)-> {
            updateAccelerateState(config);
        });

        viewModel.getAccelerateEnabled().observe(this, (enabled)-> {
            updateUploadDomainText(enabled);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accelerate_settings, container, false);
        // The view model is taken from the activity scope, which is the instance
        // BucketDomainActivity already filled with region and bucket.
        viewModel = ViewModelProviders.of(getActivity()).get(BucketDomainViewModel.class);
        // initViews must run before observeViewModel because the observer callbacks write to these
        // views. The dialogs are built before the click listeners that open them.
        initViews(view);
        observeViewModel();
        setupDomainDialog();
        setupClickListeners();
        TrackHelper.reportBucketAccelerateInfoPageView();
        return view;
    }

    private void showDomainDialog(View anchor) {
        // The picker is shown under the tag "chooseUploadDomainDialog".
        DialogFragmentUtils.show(getFragmentManager(), "chooseUploadDomainDialog", domainOptions);
    }

    private void showAccelerateConfirm(View anchor) {
        String message;
        // The message describes the action a confirmation will take: disabling when acceleration
        // is on, enabling when it is off.
        if (viewModel.isAccelerateEnabled()) {
            message = getResources().getString(R.string.accelerate_disable_message);
        } else {
            message = getResources().getString(R.string.accelerate_enable_message);
        }
        confirmDialog.showDialog(getFragmentManager(), "confirmDialog", getResources().getString(R.string.accelerate_confirm_title),
                message,
                getResources().getString(R.string.accelerate_confirm_title),
                getResources().getString(R.string.dialog_cancel),
                180, false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive(Object value) {
                        // Both reads of isAccelerateEnabled happen before putAccelerate runs, so
                        // the reported value and the requested value match. For example, when
                        // acceleration is enabled, both receive false.
                        TrackHelper.reportBucketAccelerateStateChange(!viewModel.isAccelerateEnabled());
                        viewModel.putAccelerate(!viewModel.isAccelerateEnabled());
                    }

                    @Override
                    public void onNegative() {

                    }
                });

    }

    private void updateAccelerateState(AccelerateConfiguration configuration) {
        // Acceleration counts as on only when a configuration exists and its status equals
        // "Enabled", ignoring case. A null configuration, or any other status, hides all three
        // upload-domain views.
        boolean enabled = configuration != null && "Enabled".equalsIgnoreCase(configuration.status);
        ViewUtils.setVisible(uploadDomainRow, enabled);
        ViewUtils.setVisible(uploadDomainItem, enabled);
        ViewUtils.setVisible(uploadDomainText, enabled);
        accelerateItem.setRightText(enabled ? getResources().getString(R.string.accelerate_enabled) : getResources().getString(R.string.accelerate_disabled));
        // The endpoint text comes from the view model, not from the configuration passed in.
        accelerateStatusText.setText(viewModel.getAccelerateEndpoint());
    }

    private void updateUploadDomainText(Boolean enabled) {
        Resources resources = getResources();
        // true shows the accelerated-domain label and false the default one, the same strings the
        // picker offers.
        uploadDomainItem.setRightText(enabled ? resources.getString(R.string.upload_domain_accelerate) : resources.getString(R.string.upload_domain_default));
    }
}

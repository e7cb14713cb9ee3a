/*
 * Bottom-sheet dialog that creates a share link or QR code for the selected objects. newInstance
 * packs region, bucket, prefix and the object URIs into arguments, and onCreateView passes them to
 * a ShareViewModel scoped to this dialog before wiring views and observers. The view model's
 * expire and permission values drive the validity, permission and expiry labels, and its result
 * drives a progress bar for each link type. On success the link is copied to the clipboard or a QR
 * dialog opens, and then this dialog closes; the settings button opens ShareOptionsDialog.
 */
package com.qcloud.cos.browse.resource.share.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import app.util.MessageUtils;

import java.util.ArrayList;

public class ShareLinkDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private ShareViewModel viewModel;

    private TextView validityText;
    private TextView permissionText;
    private TextView expireDateText;

    private ProgressBar linkProgressBar;
    private ProgressBar qrcodeProgressBar;

    /**
     * The keys list is stored as a parcelable array under "objects" and read back in onCreateView.
     */
    public static ShareLinkDialog newInstance(String region, String bucket, String prefix, ArrayList<COSUri> keys){
        ShareLinkDialog dialog = new ShareLinkDialog();

        Bundle args = new Bundle();
        args.putString("region", region);
        args.putString("bucket", bucket);
        args.putString("prefix", prefix);
        args.putParcelableArrayList("objects", keys);

        dialog.setArguments(args);

        return dialog;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ShareLinkDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_link, null);

        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.ShareLinkDialogAnimation;
        }

        ConstraintLayout rootLayout = view.findViewById(R.id.share_link_root);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, (int) SizeUtils.dpToPx(getContext(), 250f)));


        // Scoped to this dialog fragment; setup must run before initViews, which reads the URIs
        // from the view model.
        viewModel = ViewModelProviders.of(this).get(ShareViewModel.class);

        viewModel.setup(getArguments().getString("region"), getArguments().getString("bucket"),
                getArguments().getString("prefix"), getArguments().getParcelableArrayList("objects"));

        initViews(view);

        observeViewModel();


        return view;
    }

    private void observeViewModel() {
        // expire is in seconds. 7200 and 86400 get named labels, and any other value leaves the
        // previous label text. The expiry date is now plus expire*1000 ms, so 7200 adds 7,200,000
        // ms, which is two hours.
        viewModel.getExpire().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer expire) {
                if (expire == 7200) {
                    validityText.setText(CosApplication.getInstance().getString(R.string.share_validity_two_hours));

                } else if (expire == 86400) {
                    validityText.setText(CosApplication.getInstance().getString(R.string.share_validity_one_day));

                }

                String expiredTime = DateUtils.formatWithPattern(System.currentTimeMillis() + expire * 1000, "yyyy-MM-dd HH:mm:ss");

                expireDateText.setText(CosApplication.getInstance().getString(R.string.share_expire_time, expiredTime));
            }
        });

        // Only "r" and "rw" update the label; any other value leaves it unchanged.
        viewModel.getPermission().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String permission) {
                if ("r".equals(permission)) {
                    permissionText.setText(CosApplication.getInstance().getString(R.string.share_permission_read));

                } else if ("rw".equals(permission)) {
                    permissionText.setText(CosApplication.getInstance().getString(R.string.share_permission_read_write));

                }
            }
        });


        // One observer serves both options by branching on the linkType carried in each result. A
        // null resource or null data is ignored, so LOADING and ERROR results need data for the
        // matching progress bar to change.
        viewModel.getResult().observe(this, new Observer<Resource<ShareViewModel.ShareResult>>() {
            @Override
            public void onChanged(Resource<ShareViewModel.ShareResult> resource) {
                if (resource == null || resource.data == null) {
                    return;
                }

                if (resource.status == Resource.ResourceStatus.LOADING) {
                    if (resource.data.linkType == ShareViewModel.ShareLinkType.LINK) {
                        linkProgressBar.setVisibility(View.VISIBLE);

                    } else if (resource.data.linkType == ShareViewModel.ShareLinkType.QRCODE) {
                        qrcodeProgressBar.setVisibility(View.VISIBLE);
                    }

                } else if (resource.status == Resource.ResourceStatus.ERROR) {
                    if (resource.data.linkType == ShareViewModel.ShareLinkType.LINK) {
                        linkProgressBar.setVisibility(View.INVISIBLE);

                    } else if (resource.data.linkType == ShareViewModel.ShareLinkType.QRCODE) {
                        qrcodeProgressBar.setVisibility(View.INVISIBLE);
                    }

                    // Errors keep the dialog open and hide only the matching progress bar; the
                    // toast appears only when a message is present.
                    if (!TextUtils.isEmpty(resource.message)) {
                        MessageUtils.showMessage(getContext(), resource.message, Toast.LENGTH_SHORT);
                    }


                } else if (resource.status == Resource.ResourceStatus.SUCCESS) {
                    // The expiry is recomputed from the current time when the result arrives, so
                    // it can differ slightly from the date label shown earlier.
                    String expiredTime = DateUtils.formatWithPattern(System.currentTimeMillis() + viewModel.getExpire().getValue() * 1000, "yyyy-MM-dd HH:mm:ss");


                    if (resource.data.linkType == ShareViewModel.ShareLinkType.LINK) {
                        linkProgressBar.setVisibility(View.INVISIBLE);

                        // The link text is built from the URL and extract code with a format
                        // string, copied to the clipboard, and confirmed with a toast that
                        // includes the expiry time.
                        String link = CosApplication.getInstance().getString(R.string.share_link_text, resource.data.url, resource.data.extractCode);

                        CosApplication.getInstance().copyToClipboard(link);

                        CosApplication.getInstance().showToastText(CosApplication.getInstance().getString(R.string.share_link_copied, expiredTime));


                    } else if (resource.data.linkType == ShareViewModel.ShareLinkType.QRCODE) {
                        qrcodeProgressBar.setVisibility(View.INVISIBLE);

                        // The QR dialog is added as a separate dialog on the same fragment
                        // manager, so it stays on screen after this one dismisses.
                        ShareQrDialog qrDialog = ShareQrDialog.newInstance(resource.data.url, resource.data.extractCode, expiredTime);

                        DialogFragmentUtils.show(getFragmentManager(), "shareQrcodeDialog", qrDialog);
                    }


                    dismiss();
                }
            }
        });

    }

    private void initViews(View view) {
        TextView pathText = view.findViewById(R.id.share_path);

        validityText = view.findViewById(R.id.share_validity);
        permissionText = view.findViewById(R.id.share_permission);
        expireDateText = view.findViewById(R.id.share_expire_date);


        linkProgressBar = view.findViewById(R.id.share_link_progress);
        qrcodeProgressBar = view.findViewById(R.id.share_qrcode_progress);

        // Only the first URI's path is shown, even when several objects are shared.
        if (viewModel.getUris() != null && viewModel.getUris().size() > 0) {
            pathText.setText(viewModel.getObjectPath(viewModel.getUris().get(0)));
        }

        view.findViewById(R.id.share_close).setOnClickListener(this);
        view.findViewById(R.id.share_setting).setOnClickListener(this);

        // The icon and label of each option go to the same onClick branch, so either one starts
        // the same action.
        view.findViewById(R.id.share_link_icon).setOnClickListener(this);
        view.findViewById(R.id.share_link_label).setOnClickListener(this);
        view.findViewById(R.id.share_qrcode_icon).setOnClickListener(this);
        view.findViewById(R.id.share_qrcode_label).setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.share_close) {
            dismiss();

        } else if (id == R.id.share_setting) {
            // Opens the options dialog on top without closing this one.
            ShareOptionsDialog dialog = new ShareOptionsDialog();

            DialogFragmentUtils.show(getFragmentManager(), "ShareObjectsSetting", dialog);

        } else if (id == R.id.share_link_icon || id == R.id.share_link_label) {
            viewModel.createShare(ShareViewModel.ShareLinkType.LINK);

        } else if (id == R.id.share_qrcode_icon || id == R.id.share_qrcode_label) {

            viewModel.createShare(ShareViewModel.ShareLinkType.QRCODE);
        }
    }


}

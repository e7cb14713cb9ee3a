/*
 * Bottom sheet that summarises the share settings (expiry, permission and whether an extract code
 * is used) and opens sub-dialogs to change them. onCreateView takes the ShareViewModel owned by
 * the fragment tagged ShareObjectsMain, and setupViews turns each of three LiveData values into a
 * text label. Tapping the permission or extract rows opens ShareAccessDialog or
 * ShareAccessCodeDialog in the same fragment manager. Those dialogs write into the same view
 * model, so the labels here refresh through the observers without any callback.
 */
package com.qcloud.cos.browse.resource.share.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

public class ShareOptionsDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private ShareViewModel viewModel;
    private TextView expireText;
    private TextView accessText;
    private TextView extractText;

    private void setupViews(View view) {
        expireText = view.findViewById(R.id.expire_text);
        accessText = view.findViewById(R.id.permission_text);
        extractText = view.findViewById(R.id.extract_text);

        // Only two expiry values have labels: 7200 seconds (2*60*60) shows the two-hours string
        // and 86400 (24*60*60) shows the one-day string. Any other number leaves the text
        // unchanged. The view model starts at 7200, or at 86400 for a sub account.
        viewModel.getExpire().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer.intValue() == 2 * 60 *60) {
                    expireText.setText(CosApplication.getInstance().
                            getString(R.string.expire_two_hours));
                } else if (integer.intValue() == 24 * 60 * 60) {
                    expireText.setText(CosApplication.getInstance().
                            getString(R.string.expire_one_day));
                }
            }
        });

        // Maps the permission codes "r" and "rw", the same strings ShareAccessDialog writes, to
        // readable labels.
        viewModel.getPermission().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if ("r".equals(s)) {
                    accessText.setText(CosApplication.getInstance().getString(R.string.permission_read_only));
                } else if ("rw".equals(s)) {
                    accessText.setText(CosApplication.getInstance().getString(R.string.permission_read_write));
                }
            }
        });

        viewModel.getExtract().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The Boolean is unboxed, so the observed value must not be null; the view model
                // starts it at true.
                extractText.setText(
                        aBoolean ? CosApplication.getInstance().getString(R.string.extract_code_enabled) :
                                CosApplication.getInstance().getString(R.string.extract_code_disabled));
            }
        });

        // Both the label text and the surrounding entry row of each setting respond to a tap,
        // which is why onClick accepts either id.
        view.findViewById(R.id.options_close).setOnClickListener(this);
        accessText.setOnClickListener(this);
        view.findViewById(R.id.permission_entry).setOnClickListener(this);
        extractText.setOnClickListener(this);
        view.findViewById(R.id.extract_entry).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.options_close) {
            dismiss();
        } else if (id == R.id.permission_text || id == R.id.permission_entry) {
            ShareAccessDialog dialog = new ShareAccessDialog();
            // The sub-dialog is shown in this dialog's own fragment manager, the one where
            // ShareObjectsMain was just found. Its own lookup therefore reaches the same shared
            // view model.
            DialogFragmentUtils.show(getFragmentManager(), "ShareObjectsRw", dialog);
        } else if (id == R.id.extract_text || id == R.id.extract_entry) {
            ShareAccessCodeDialog dialog = new ShareAccessCodeDialog();
            DialogFragmentUtils.show(getFragmentManager(), "ShareObjectsExtract", dialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's params are replaced below with a
        // full-width block 250dp tall.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_options, null);
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations =
                    R.style.bottom_sheet_animation;

            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        ConstraintLayout constraintLayout = view.findViewById(R.id.options_container);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) SizeUtils.dpToPx(getContext(), 250.0F));
        constraintLayout.setLayoutParams(layoutParams);

        // The view model is shared with the main share fragment
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag("ShareObjectsMain");
            if (fragment != null) {
                viewModel = ViewModelProviders.of(fragment).get(ShareViewModel.class);
            }
        }

        // Runs after the lookup because setupViews observes through viewModel.
        setupViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(BottomSheetDialogFragment.STYLE_NORMAL,
                R.style.bottom_sheet_dialog);
    }
}

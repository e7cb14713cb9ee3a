/*
 * Bottom-sheet dialog where the user confirms an extract code for a new share. It shares a
 * ShareViewModel with the fragment tagged "ShareObjectsMain". While that view model's extract flag
 * is true it shows a loading icon and disables input, otherwise it shows the unlock icon and an
 * editable field, and its access code fills the text box. The random button sets the flag and asks
 * for a new code, the custom button clears both, and confirm or back goes through submitPassword
 * before the dialog closes.
 */
package com.qcloud.cos.browse.resource.share.v;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import app.util.MessageUtils;

public class ShareAccessCodeDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private ShareViewModel viewModel;

    private ImageView loadingIcon;
    private ImageView unlockIcon;
    private EditText passwordEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ShareAccessCodeDialogStyle);
        // Not cancelable, so the sheet is not dismissed by touches outside it; the back key is
        // routed through onDialogKey instead.
        setCancelable(false);
    }

    /**
     * Back is consumed and handled like confirm, so an invalid custom code keeps the dialog open
     * with a toast.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitPassword();
            return true;
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(this::onDialogKey);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_access_code, null);

        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.ShareAccessCodeDialogAnimation;
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        ConstraintLayout rootLayout = view.findViewById(R.id.access_code_root);
        // Fixes the sheet at full width (-1 is MATCH_PARENT) and a height of 250dp.
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, (int) SizeUtils.dpToPx(getContext(), 250f)));


        // The view model is scoped to the fragment tagged "ShareObjectsMain", so this dialog sees
        // the same flag and code as that fragment. initViews uses viewModel without a null check,
        // so that fragment must already exist.
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag("ShareObjectsMain");
            if (fragment != null) {
                viewModel = ViewModelProviders.of(fragment).get(ShareViewModel.class);
            }
        }


        initViews(view);

        return view;
    }


    private void initViews(View view) {

        loadingIcon = view.findViewById(R.id.access_code_loading);
        unlockIcon = view.findViewById(R.id.access_code_unlock);
        passwordEdit = view.findViewById(R.id.access_code_edit);


        // Observed with this fragment as the lifecycle owner, so updates stop once the dialog is
        // destroyed.
        viewModel.getExtract().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean fetching) {
                if (fetching) {
                    loadingIcon.setVisibility(View.VISIBLE);
                    unlockIcon.setVisibility(View.GONE);
                    passwordEdit.setEnabled(false);

                } else {
                    loadingIcon.setVisibility(View.GONE);
                    unlockIcon.setVisibility(View.VISIBLE);
                    passwordEdit.setEnabled(true);
                }
            }
        });

        viewModel.getAccessCode().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String code) {
                passwordEdit.setText(code);

            }
        });


        view.findViewById(R.id.access_code_confirm).setOnClickListener(this);
        view.findViewById(R.id.access_code_random).setOnClickListener(this);
        view.findViewById(R.id.access_code_custom).setOnClickListener(this);
    }

    /**
     * Only custom mode (flag false) checks and stores the typed code; in random mode the code
     * already in the view model is kept and the dialog just closes. For example, "abc12" has five
     * characters, so it shows a toast and the dialog stays open.
     */
    private void submitPassword() {
        if (!viewModel.getExtract().getValue()) {
            String code = passwordEdit.getText().toString();

            // The access code must be exactly six characters
            if (TextUtils.isEmpty(code) || code.length() != 6) {

                MessageUtils.showToast(getContext(), R.string.share_extract_code_invalid, Toast.LENGTH_SHORT);
                return;
            }

            viewModel.getAccessCode().setValue(code);
        }

        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.access_code_confirm) {
            submitPassword();

        } else if (id == R.id.access_code_random) {
            // Random mode sets the flag to true first, so the field is disabled while
            // refreshAccessCode runs.
            viewModel.getExtract().setValue(true);

            viewModel.refreshAccessCode();

        } else if (id == R.id.access_code_custom) {
            // Custom mode empties the field by setting an empty code, which the access-code
            // observer copies into the edit text.
            viewModel.getExtract().setValue(false);
            viewModel.getAccessCode().setValue("");
        }
    }


}

/*
 * Bottom sheet that lets the user switch the share permission between read-only and read-write.
 * onCreateView takes the ShareViewModel owned by the fragment tagged ShareObjectsMain. setupViews
 * then binds the two check icons to the permission LiveData and sends clicks to onClick, which
 * writes "r" or "rw" back into that same LiveData. Because the model is shared, a choice made here
 * is seen at once by the options dialog and by the policy built when the share is created.
 */
package com.qcloud.cos.browse.resource.share.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;

public class ShareAccessDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Taken from the ShareObjectsMain fragment's scope, so it must be assigned before setupViews
     * runs.
     */
    private ShareViewModel viewModel;
    private ImageView readOnlyIcon;
    private ImageView readWriteIcon;

    private void setupViews(View view) {
        readOnlyIcon = view.findViewById(R.id.read_only_check);
        readWriteIcon = view.findViewById(R.id.read_write_check);

        // This fragment is the lifecycle owner, so the value already held is delivered once the
        // fragment starts and the correct check shows on open. Any value other than "r" or "rw"
        // leaves both icons as they were.
        viewModel.getPermission().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if ("r".equals(s)) {
                    readOnlyIcon.setVisibility(View.VISIBLE);
                    readWriteIcon.setVisibility(View.GONE);
                } else if ("rw".equals(s)) {
                    readOnlyIcon.setVisibility(View.GONE);
                    readWriteIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        view.findViewById(R.id.access_close).setOnClickListener(this);
        view.findViewById(R.id.read_only_option).setOnClickListener(this);
        view.findViewById(R.id.read_write_option).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.access_close) {
            dismiss();
        } else if (id == R.id.read_only_option) {
            // Setting the value fires the observer in setupViews, which swaps the check marks, so
            // no explicit redraw is needed here.
            viewModel.getPermission().setValue("r");
        } else if (id == R.id.read_write_option) {
            viewModel.getPermission().setValue("rw");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's params are replaced just below with a
        // full-width block 250dp tall.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_access, null);
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations =
                    R.style.bottom_sheet_animation;

            // Clearing the dim flag leaves the screen behind the sheet undimmed.
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        ConstraintLayout constraintLayout = view.findViewById(R.id.access_container);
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

        // Has to follow the view model lookup, because setupViews observes through viewModel.
        setupViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set in onCreate, before the dialog is built, so the bottom sheet theme
        // applies to it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL,
                R.style.bottom_sheet_dialog);
    }
}

/*
 * Shows a bottom sheet where the user picks one of three ACLs (private, public read, public
 * read-write) and then confirms or cancels. A tap on an option goes through selectAcl, which
 * records the choice, recolours the three option views, shows or hides the hint and sets the
 * description text. onCreateView binds the views and applies the ACL given to setInitialAcl, or
 * PRIVATE if none was given, so setInitialAcl must be called before the view is created to change
 * what is first shown. Confirm and cancel both dismiss the sheet first and then report to the
 * listener from setListener, if one is set.
 */
package com.qcloud.cos.browse.component;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.tencent.cos.xml.common.COSACL;

public class AclSelectorDialog extends BottomSheetDialogFragment {

    /**
     * Starting value of selectedAcl, so confirming without tapping any option reports PRIVATE.
     */
    private static COSACL DEFAULT_ACL = COSACL.PRIVATE;

    private OnAclSelectedListener listener;
    private OnCancelCallback dismissCallback;

    /**
     * Last choice made through selectAcl; this is the value onConfirmClicked sends to the
     * listener.
     */
    private COSACL selectedAcl = DEFAULT_ACL;
    /**
     * Null means no initial choice was given, and onCreateView then falls back to selectedAcl.
     */
    private COSACL initialAcl = null;

    private TextView privateOption;
    private TextView publicReadOption;
    private TextView publicReadWriteOption;
    private View hintView;
    private TextView aclDescription;

    public interface OnAclSelectedListener {

        void onAclSelected(COSACL acl);

        void onCancel();

    }

    public interface OnCancelCallback {

        void onCancelled();

    }

    /**
     * Selected options get the accent background and text colours, others the neutral ones; all
     * three options are restyled on every change, so only the chosen one stays highlighted.
     */
    private void styleOption(TextView optionView, boolean select) {
        optionView.setBackgroundColor(select ? this.getResources().getColor(R.color.accentColor) :
                this.getResources().getColor(R.color.neutralColor));
        optionView.setTextColor(select ? this.getResources().getColor(R.color.accentTextColor) :
                this.getResources().getColor(R.color.neutralTextColor));
    }

    private void onPrivateClicked(View v) {
        selectAcl(COSACL.PRIVATE);
    }

    private void onPublicReadClicked(View v) {
        selectAcl(COSACL.PUBLIC_READ);
    }

    private void onPublicReadWriteClicked(View v) {
        selectAcl(COSACL.PUBLIC_READ_WRITE);
    }

    /**
     * Both buttons dismiss before notifying, so the listener runs while the sheet is already
     * closing.
     */
    private void onCancelClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onConfirmClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onAclSelected(selectedAcl);
        }
    }

    private void selectAcl(COSACL acl) {
        // A null choice leaves the current selection and every view unchanged.
        if (acl == null) {
            return;
        }

        this.selectedAcl = acl;
        // Each flag is true only for its own option, so at most one is highlighted; a COSACL other
        // than these three highlights none.
        updateOptionStyles(acl == COSACL.PRIVATE, acl == COSACL.PUBLIC_READ,
                acl == COSACL.PUBLIC_READ_WRITE);
        // The hint is only shown for the public ACLs
        if (acl == COSACL.PUBLIC_READ_WRITE || acl == COSACL.PUBLIC_READ) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not move when
            // switching between private and public.
            hintView.setVisibility(View.INVISIBLE);
        }
        updateDescription(acl);
    }

    private void updateOptionStyles(boolean privateSelected, boolean publicReadSelected,
                                    boolean publicReadWriteSelected) {
        styleOption(privateOption, privateSelected);
        styleOption(publicReadOption, publicReadSelected);
        styleOption(publicReadWriteOption, publicReadWriteSelected);
    }

    /**
     * Any other ACL leaves the previous description text in place.
     */
    private void updateDescription(COSACL acl) {
        if (acl == COSACL.PRIVATE) {
            aclDescription.setText(ResourceIds.privateAclText);
        } else if (acl == COSACL.PUBLIC_READ) {
            aclDescription.setText(ResourceIds.publicReadAclText);
        } else if (acl == COSACL.PUBLIC_READ_WRITE) {
            aclDescription.setText(R.string.publicReadWriteAclText);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.dismissCallback != null) {
            this.dismissCallback.onCancelled();
        }
    }

    @Override
    public void onCreate(Bundle savedStateBundle) {
        super.onCreate(savedStateBundle);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.acl_selector_layout, null);

        View cancelView = rootView.findViewById(R.id.cancel);
        View confirmView = rootView.findViewById(R.id.confirm);
        this.privateOption = rootView.findViewById(R.id.aclPrivate);
        this.publicReadOption = rootView.findViewById(R.id.aclPublicRead);
        this.publicReadWriteOption = rootView.findViewById(R.id.aclPublicReadWrite);
        this.hintView = rootView.findViewById(R.id.aclHint);
        this.aclDescription = rootView.findViewById(R.id.aclDescription);

        this.privateOption.setOnClickListener(this::onPrivateClicked);
        this.publicReadOption.setOnClickListener(this::onPublicReadClicked);
        this.publicReadWriteOption.setOnClickListener(this::onPublicReadWriteClicked);

        // With cancelable off, back presses and outside taps do not close the sheet, so it ends
        // through the cancel or confirm views.
        this.setCancelable(false);

        cancelView.setOnClickListener(this::onCancelClicked);
        confirmView.setOnClickListener(this::onConfirmClicked);

        // Runs only after the option, hint and description views are bound, because selectAcl
        // styles and writes to them.
        selectAcl(this.initialAcl == null ? this.selectedAcl : this.initialAcl);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissCallback != null) {
            this.dismissCallback.onCancelled();
        }
    }

    public void setListener(OnAclSelectedListener listener) {
        this.listener = listener;
    }

    public void setInitialAcl(COSACL acl) {
        this.initialAcl = acl;
    }
}

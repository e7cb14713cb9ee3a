/*
 * Shows a bottom sheet where the user picks one of three COS ACL options (private, public-read or
 * default) and reports the choice through AclChosenListener. onCreateView binds the views and then
 * calls selectAcl with pendingAcl if setPendingAcl supplied one, or else with the current
 * selectedAcl. Each option click also goes through selectAcl, which stores the choice, restyles
 * the three options, toggles the write hint and swaps the description text. Confirm and cancel
 * both dismiss the sheet before notifying chosenListener, and every dismissal also notifies
 * cancelListener.
 */
package com.qcloud.cos.browse.component;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.StyleIds;
import com.qcloud.cos.browse.ViewIds;
import com.tencent.cos.xml.common.COSACL;

public class AclSheetFragment extends BottomSheetDialogFragment
{
    private TextView privateOption;
    private TextView publicReadOption;
    private TextView defaultOption;
    private View readWriteHint;
    private TextView aclDescription;

    /**
     * Static, so it is shared by every instance and supplies the starting value of selectedAcl.
     */
    private static COSACL defaultAcl = COSACL.PRIVATE;

    private COSACL selectedAcl = defaultAcl;
    /**
     * Stays null unless setPendingAcl is called; onCreateView reads it once, so it must be set
     * before the view is created.
     */
    private COSACL pendingAcl = null;
    private AclChosenListener chosenListener;
    private CancelListener cancelListener;

    private void styleOption(TextView v, boolean selected) {
        if (selected) {
            v.setBackground(getResources().getDrawable(R.drawable.option_selected_background));
            v.setTextColor(getResources().getColor(R.color.optionSelectedText));
        } else {
            v.setBackground(getResources().getDrawable(R.drawable.option_background));
            v.setTextColor(getResources().getColor(R.color.optionText));
        }
    }

    private void onPrivateClicked(View v) {
        selectAcl(COSACL.PRIVATE);
    }

    private void onPublicReadClicked(View v) {
        selectAcl(COSACL.PUBLIC_READ);
    }

    private void onDefaultClicked(View v) {
        selectAcl(COSACL.DEFAULT);
    }

    private void onCancelClicked(View v) {
        dismiss();
        if (chosenListener != null) {
            chosenListener.onCancelled();
        }
    }

    private void onConfirmClicked(View v) {
        dismiss();
        if (chosenListener != null) {
            chosenListener.onConfirmed(selectedAcl);
        }
    }

    /**
     * Needs the views bound in onCreateView, since it touches them directly. For example,
     * PUBLIC_READ highlights publicReadOption, shows the hint and sets publicReadAclText.
     * PUBLIC_READ_WRITE highlights none of the three options and shows the hint, but leaves the
     * previous description text in place, because updateDescription has no branch for it.
     */
    private void selectAcl(COSACL acl) {
        // A null choice is ignored, so the previous selection and styling stay as they are.
        if (acl == null) {
            return;
        }

        selectedAcl = acl;
        boolean defaultSelected = acl == COSACL.DEFAULT,
                pvtSelected = acl == COSACL.PRIVATE,
                readSelected = acl == COSACL.PUBLIC_READ;
        highlightOptions(defaultSelected, pvtSelected, readSelected);

        if (acl == COSACL.PUBLIC_READ_WRITE || acl == COSACL.PUBLIC_READ) {
            readWriteHint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift as
            // the selection changes.
            readWriteHint.setVisibility(View.INVISIBLE);
        }

        updateDescription(acl);
    }

    private void highlightOptions(boolean def, boolean pvt, boolean read) {
        styleOption(privateOption, pvt);
        styleOption(publicReadOption, read);
        styleOption(defaultOption, def);
    }

    private void updateDescription(COSACL acl) {
        if (acl == COSACL.PRIVATE) {
            aclDescription.setText(ResourceIds.privateAclText);
        } else if (acl == COSACL.PUBLIC_READ) {
            aclDescription.setText(ResourceIds.publicReadAclText);
        } else if (acl == COSACL.DEFAULT) {
            aclDescription.setText(ResourceIds.defaultAclText);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancelled();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleIds.bottomSheetStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params from the XML are not
        // applied.
        View view = LayoutInflater.from(getActivity())
            .inflate(R.layout.acl_sheet, null);
        View cancel = view.findViewById(R.id.aclCancel);
        View confirm = view.findViewById(R.id.aclConfirm);
        privateOption = view.findViewById(R.id.aclPrivate);
        publicReadOption = view.findViewById(R.id.aclPublicRead);
        defaultOption = view.findViewById(R.id.aclDefault);
        readWriteHint = view.findViewById(R.id.aclWriteHint);
        aclDescription = view.findViewById(R.id.aclDescription);

        privateOption.setOnClickListener(this::onPrivateClicked);
        publicReadOption.setOnClickListener(this::onPublicReadClicked);
        defaultOption.setOnClickListener(this::onDefaultClicked);
        // Stops back presses and outside touches from cancelling the sheet, so it normally closes
        // through the cancel and confirm buttons.
        setCancelable(false);
        cancel.setOnClickListener(this::onCancelClicked);
        confirm.setOnClickListener(this::onConfirmClicked);

        selectAcl(pendingAcl == null ? selectedAcl : pendingAcl);

        return view;
    }

    /**
     * Runs on every dismissal, including the dismiss() calls made by the confirm and cancel
     * buttons, so cancelListener is notified after either button as well.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (cancelListener != null) {
            cancelListener.onCancelled();
        }
    }

    public void setChosenListener(AclChosenListener l) {
        chosenListener = l;
    }

    public void setPendingAcl(COSACL acl) {
        pendingAcl = acl;
    }

    public interface AclChosenListener
    {
        void onCancelled();
        void onConfirmed(COSACL acl);
    }

    public interface CancelListener
    {
        void onCancelled();
    }
}

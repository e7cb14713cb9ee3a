/*
 * Shows a bottom sheet of four toggles (READ, WRITE, READ_ACP, WRITE_ACP) and returns the chosen
 * permission names to a listener. Each toggle adds or removes its name in selectedPermissions,
 * then refreshPermissions maps the list onto four flags, restyles the options and rewrites up to
 * three summary lines. In bucket scope, set through setBucketScope before the sheet resumes, the
 * write option is disabled, the summary texts switch to their bucket wording and three permissions
 * count as all of them. Confirm sends either the list or a single FULL_CONTROL entry; cancel and
 * confirm both dismiss before calling the listener.
 */
package com.qcloud.cos.browse.component;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

import java.util.LinkedList;
import java.util.List;

public class PermissionSelectorDialog extends BottomSheetDialogFragment {

    public interface OnPermissionSelectedListener {

        void onPermissionsSelected(List<String> permissions);

        void onCancel();

    }

    public interface OnDismissCallback {

        void onDismissed();

    }

    private OnPermissionSelectedListener listener;
    private OnDismissCallback dismissCallback;

    /**
     * When true, write is disabled, bucket texts are used and permissionCount is three; onResume
     * reads it, so set it before the sheet is shown.
     */
    private boolean bucketScope;

    /**
     * Guards the one-time margin change in onResume so that repeated resumes do not keep doubling
     * it.
     */
    private boolean writeAcpMarginDoubled;

    /**
     * Names in tap order, each held at most once because every toggle removes before it adds;
     * confirm passes this same list object to the listener.
     */
    private List<String> selectedPermissions = new LinkedList<>();

    private TextView readOption;
    private TextView writeOption;
    private TextView readAcpOption;
    private TextView writeAcpOption;
    private TextView summaryLine1;
    private TextView summaryLine2;
    private TextView summaryLine3;

    private void styleOption(TextView optionView, boolean select) {
        optionView.setBackgroundColor(select ? this.getResources().getColor(R.color.accentColor) :
                this.getResources().getColor(R.color.neutralColor));
        optionView.setTextColor(select ? this.getResources().getColor(R.color.accentTextColor) :
                this.getResources().getColor(R.color.neutralTextColor));
    }

    private void toggleRead(View v) {
        // remove returns false when the name is absent, so one call both tests for the name and
        // drops it; tapping READ twice leaves the list as it was.
        if (!selectedPermissions.remove("READ")) {
            selectedPermissions.add("READ");
        }
        refreshPermissions(selectedPermissions);
    }

    private void toggleWrite(View v) {
        if (!selectedPermissions.remove("WRITE")) {
            selectedPermissions.add("WRITE");
        }
        refreshPermissions(selectedPermissions);
    }

    private void toggleReadAcp(View v) {
        if (!selectedPermissions.remove("READ_ACP")) {
            selectedPermissions.add("READ_ACP");
        }
        refreshPermissions(selectedPermissions);
    }

    private void toggleWriteAcp(View v) {
        if (!selectedPermissions.remove("WRITE_ACP")) {
            selectedPermissions.add("WRITE_ACP");
        }
        refreshPermissions(selectedPermissions);
    }

    private void onCancelClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onConfirmClicked(View v) {
        dismiss();
        if (listener != null) {
            // Selecting every available permission is reported as full control
            if (selectedPermissions != null &&
                    selectedPermissions.size() == permissionCount()) {
                // The check counts entries. For example, in bucket scope READ, READ_ACP and
                // WRITE_ACP give 3, which equals permissionCount, so FULL_CONTROL is sent instead.
                // The listener gets a new list for full control; the kept list stays as it is.
                List<String> fullControl = new LinkedList<>();
                fullControl.add("FULL_CONTROL");
                listener.onPermissionsSelected(fullControl);
                return;
            }
            listener.onPermissionsSelected(selectedPermissions);
        }
    }

    // The write option is not offered in bucket scope
    private int permissionCount() {
        return this.bucketScope ? 3 : 4;
    }

    private void refreshPermissions(List<String> permissions) {
        if (permissions == null) {
            return;
        }

        // Index order is READ, WRITE, READ_ACP, WRITE_ACP, matching the option views and the
        // summary array.
        boolean[] selectedArray = new boolean[]{false, false, false, false};
        for (String p : permissions) {
            if ("READ".equals(p)) {
                selectedArray[0] = true;
            } else if ("WRITE".equals(p)) {
                selectedArray[1] = true;
            } else if ("READ_ACP".equals(p)) {
                selectedArray[2] = true;
            } else if ("WRITE_ACP".equals(p)) {
                selectedArray[3] = true;
            } else if ("FULL_CONTROL".equals(p)) {
                // A FULL_CONTROL entry lights all four options.
                selectedArray[0] = true;
                selectedArray[1] = true;
                selectedArray[2] = true;
                selectedArray[3] = true;
            }
        }

        styleOption(readOption, selectedArray[0]);
        styleOption(writeOption, selectedArray[1]);
        styleOption(readAcpOption, selectedArray[2]);
        styleOption(writeAcpOption, selectedArray[3]);
        updateSummary(selectedArray);
    }

    private void setSummary(String summary1, String summary2, String summary3) {
        summaryLine1.setText(summary1);
        summaryLine2.setText(summary2);
        summaryLine3.setText(summary3);
    }

    private void updateSummary(boolean[] selectedArray) {
        // Texts come from the application's default resources rather than this fragment's.
        Resources resources = CosApplication.getInstance().getDefaultResources();
        String[] permissionSummary = new String[]{
                resources.getString(this.bucketScope ?
                        R.string.bucketReadText : R.string.readText),
                resources.getString(this.bucketScope ?
                        R.string.bucketWriteText : R.string.writeText),
                resources.getString(this.bucketScope ?
                        R.string.bucketReadAcpText : R.string.readAcpText),
                resources.getString(this.bucketScope ?
                        R.string.bucketWriteAcpText : R.string.writeAcpText)
        };
        // In bucket scope WRITE is not required, so READ, READ_ACP and WRITE_ACP together show the
        // full-control text with the other two lines blank.
        if (selectedArray[0] && (selectedArray[1] || bucketScope) &&
                selectedArray[2] && selectedArray[3]) {
            setSummary(this.bucketScope ? resources.getString(R.string.bucketFullControlText) :
                    resources.getString(R.string.fullControlText), "", "");
        } else {
            // Three slots are enough because four set flags always take the full-control branch
            // above. Unused slots stay null, which a TextView shows as empty; for example READ and
            // WRITE_ACP fill lines one and two and leave line three empty.
            String[] selectedPermissionSummary = new String[3];
            for (int i = 0, index = 0; i < selectedArray.length; i++) {
                if (selectedArray[i]) {
                    selectedPermissionSummary[index] = permissionSummary[i];
                    index++;
                }
            }
            setSummary(selectedPermissionSummary[0], selectedPermissionSummary[1],
                    selectedPermissionSummary[2]);
        }
    }

    public void setListener(OnPermissionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.permission_selector_layout, null);
        // Reset for each new view so that onResume doubles the fresh layout's margin exactly once.
        this.writeAcpMarginDoubled = false;

        View cancelView = rootView.findViewById(R.id.cancel);
        View confirmView = rootView.findViewById(R.id.confirm);
        this.readOption = rootView.findViewById(R.id.permissionRead);
        this.writeOption = rootView.findViewById(R.id.permissionWrite);
        this.readAcpOption = rootView.findViewById(R.id.permissionReadAcp);
        this.writeAcpOption = rootView.findViewById(R.id.permissionWriteAcp);
        this.summaryLine1 = rootView.findViewById(R.id.permissionSummary1);
        this.summaryLine2 = rootView.findViewById(R.id.permissionSummary2);
        this.summaryLine3 = rootView.findViewById(R.id.permissionSummary3);

        this.readOption.setOnClickListener(this::toggleRead);
        this.writeOption.setOnClickListener(this::toggleWrite);
        this.readAcpOption.setOnClickListener(this::toggleReadAcp);
        this.writeAcpOption.setOnClickListener(this::toggleWriteAcp);

        // With cancelable off, the sheet closes only through cancel or confirm.
        this.setCancelable(false);

        cancelView.setOnClickListener(this::onCancelClicked);
        confirmView.setOnClickListener(this::onConfirmClicked);

        // Draws the names still held in selectedPermissions into the new views, so a rebuilt view
        // shows earlier toggles.
        refreshPermissions(selectedPermissions);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the write option follows the current scope.
        ViewUtils.setEnabled(this.writeOption, !this.bucketScope);
        if (this.bucketScope && !this.writeAcpMarginDoubled) {
            // The cast requires the write-ACP option's parent to be a ConstraintLayout; a top
            // margin of 16 pixels becomes 32, once per view.
            ViewGroup.MarginLayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) writeAcpOption.getLayoutParams();
            layoutParams.topMargin *= 2;
            writeAcpOption.setLayoutParams(layoutParams);
            this.writeAcpMarginDoubled = true;
        }
    }

    public void setBucketScope(boolean bucketScope) {
        this.bucketScope = bucketScope;
    }
}

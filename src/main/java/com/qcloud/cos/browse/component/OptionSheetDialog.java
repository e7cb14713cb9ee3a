/*
 * Shows a bottom sheet with two buttons and reports which one was tapped to an
 * OptionActionListener. Each button dismisses the sheet first and then calls onFirstAction or
 * onSecondAction if a listener was set through setActionListener. onCancel and onDismiss both
 * forward to a dismiss callback when one is present.
 */
package com.qcloud.cos.browse.component;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;

public class OptionSheetDialog extends BottomSheetDialogFragment {

    public interface OnDismissCallback {

        public void onDismissed();

    }

    public interface OptionActionListener {

        void onFirstAction();

        void onSecondAction();

    }

    private OnDismissCallback dismissCallback;

    private OptionActionListener actionListener;

    private View firstButton;
    private View secondButton;

    public void setActionListener(OptionActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed();
        }
    }

    /**
     * Only defers to the base class; unlike the selector sheets, no dialog style is applied.
     */
    @Override
    public void onCreate(Bundle savedStateBundle) {
        super.onCreate(savedStateBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Inflated with no parent, so the inflater does not apply the root view's layout
        // parameters from the XML.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.option_sheet_layout,
                null);

        this.firstButton = rootView.findViewById(R.id.optionFirst);
        this.secondButton = rootView.findViewById(R.id.optionSecond);

        this.firstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons dismiss before running their action, so actions run while the sheet
                // is already closing.
                OptionSheetDialog.this.dismiss();
                if (actionListener != null) {
                    actionListener.onFirstAction();
                }
            }
        });
        this.secondButton.setOnClickListener(this::onSecondButtonClicked);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed();
        }
    }

    private void onSecondButtonClicked(View v) {
        dismiss();
        if (actionListener != null) {
            actionListener.onSecondAction();
        }
    }
}

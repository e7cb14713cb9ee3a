/*
 * Shows a single message in a small fixed-size dialog. setMessage and setCancelOnTouchOutside are
 * read only in onCreateDialog, so they must be called before the dialog is shown. onResume then
 * sizes the window from the width and height fields.
 */
package com.qcloud.cos.base.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.util.SizeUtils;

public class MessageDialog extends DialogFragment {
    /**
     * Both sizes go through SizeUtils.dpToPx in onResume, and nothing in this class changes them.
     */
    private int width = 180;
    private int height = 110;
    boolean cancelOnTouchOutside = true;
    private View contentView;
    private String message;
    private TextView messageView;

    private void bindViews(View view) {
        this.messageView = (TextView) view.findViewById(R.id.message);
        // A null or empty message leaves the layout's default text.
        if (!TextUtils.isEmpty(this.message)) {
            this.messageView.setText(this.message);
        }
        new Handler(Looper.getMainLooper());
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        this.contentView = LayoutInflater.from(getActivity()).inflate(R.layout.message_dialog, null);
        bindViews(this.contentView);
        builder.setView(this.contentView);
        Dialog create = builder.create();
        // This defaults to true, so an outside touch closes the dialog unless it is turned off
        // before the dialog is created.
        create.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
        return create;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = (int) SizeUtils.dpToPx(getContext(), this.width);
        attributes.height = (int) SizeUtils.dpToPx(getContext(), this.height);
        getDialog().getWindow().setAttributes(attributes);
    }
}

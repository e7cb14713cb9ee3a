/*
 * Shows a two-button confirmation dialog as a DialogFragment. Its content view comes from
 * buildCustomView or, when that returns null, from the dialog_confirm layout. onCreateDialog
 * passes the view to bindViews, which looks up the confirm, cancel, title and message text views
 * and wires both buttons to report to the ConfirmListener and then dismiss. Title and message can
 * be set before the dialog exists: the setters keep the strings in fields, and onResume copies any
 * non-empty ones into the views, then centres the window and sets its width.
 */
package com.qcloud.cos.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Null until onCreateDialog has run bindViews, which is why the setters and setTextIfPresent
     * check for null.
     */
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ConfirmListener listener;
    private Window dialogWindow;
    /**
     * Pending texts that onResume applies; a null or empty value leaves the layout's own text in
     * place.
     */
    private String titleText;
    private String messageText;
    private String confirmText;
    private String cancelText;

    public void setTitle(String title) {
        titleText = title;
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setMessage(String message) {
        messageText = message;
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    private void setTextIfPresent(TextView view, String text) {
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    /**
     * A view from buildCustomView must contain views with the ids confirm and cancel, because
     * their click listeners are set without a null check.
     */
    private void bindViews(View view) {
        confirmButton = (TextView) view.findViewById(R.id.confirm);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.message);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the hook says to ignore, the click neither reaches the listener nor
                // dismisses the dialog.
                if (shouldIgnoreClick()) {
                    return;
                }
                // The listener runs before dismiss, and a dialog with no listener still closes on
                // either button.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldIgnoreClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    /**
     * Subclasses can override this to make both buttons inert; the default lets every click
     * through.
     */
    protected boolean shouldIgnoreClick() {
        return false;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = buildCustomView();
        if (dialogView == null) {
            dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
        }
        bindViews(dialogView);
        builder.setView(dialogView);
        return builder.create();
    }

    /**
     * Subclass hook; returning null makes onCreateDialog inflate the default layout instead.
     */
    protected View buildCustomView() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Only the layout's own background is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so texts stored by setTitle or setMessage before the dialog was
        // created appear once it is shown.
        setTextIfPresent(titleView, titleText);
        setTextIfPresent(messageView, messageText);
        setTextIfPresent(confirmButton, confirmText);
        setTextIfPresent(cancelButton, cancelText);
        dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.gravity = Gravity.CENTER;
            // Width comes from the dialog_width dimension in pixels, and height follows the
            // content.
            attributes.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(attributes);
        }
    }

    /**
     * Sets the listener before show, so it is in place before either button can be clicked.
     */
    public void showWithListener(FragmentManager fragmentManager, String tag, ConfirmListener listener) {
        this.listener = listener;
        this.show(fragmentManager, tag);
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
}

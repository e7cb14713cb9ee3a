/*
 * A tip dialog with a title, a message and a confirm button, each of which can be hidden through a
 * flag. The message text, its centring and the visibilities are applied once, in bindViews, while
 * onCreateDialog builds the dialog. The fields therefore have to be set before the fragment
 * creates its dialog. The confirm button runs the positive listener, then the close listener, then
 * dismisses. A cancel (back press or outside touch, when cancelable) also notifies the close
 * listener. Each resume resizes the window to widthDp.
 */
package com.qcloud.cos.base.ui.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.util.SizeUtils;

public class TipDialog extends DialogFragment {

    private View contentView;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;

    /**
     * These flags are read only in bindViews, so changing them after the dialog is created has no
     * visible effect.
     */
    private boolean titleVisible = true;
    private boolean messageVisible = true;
    private boolean confirmVisible = true;

    private int widthDp = 180;

    /**
     * Starts as an empty string; showDialog replaces it with the caller's value, which may be
     * null.
     */
    private String message = "";

    /**
     * Only a true value changes the message gravity; false keeps the layout's gravity.
     */
    private boolean centerMessage = false;

    public interface OnPositiveListener {
        void onPositive();
    }

    /**
     * Package-private and notified from two paths: the confirm button through dismissDialog, and a
     * cancel through onCancel.
     */
    OnCloseListener dismissListener;

    public interface OnCloseListener {
        void onDismiss();
    }

    private OnPositiveListener confirmListener;

    /**
     * The close listener runs before dismiss, so it fires while the fragment is still attached.
     */
    private void dismissDialog() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismiss();
    }

    private void bindViews(View view) {
        titleView = (TextView)view.findViewById(R.id.title);
        messageView = (TextView)view.findViewById(R.id.content);

        Handler handler = new Handler(Looper.getMainLooper());
        confirmView = (TextView)view.findViewById(R.id.confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onPositive();
                }
                dismissDialog();
            }
        });

        // The message is copied in at creation time, so a later assignment to the field does not
        // reach an already created dialog.
        messageView.setText(message);
        if (centerMessage) {
            messageView.setGravity(Gravity.CENTER);
        }

        // GONE rather than INVISIBLE, so hidden parts take no space in the layout.
        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        messageView.setVisibility(messageVisible ? View.VISIBLE : View.GONE);
        confirmView.setVisibility(confirmVisible ? View.VISIBLE : View.GONE);
    }

    public void setWidthDp(int widthDp) {
        this.widthDp = widthDp;
    }

    public void setConfirmListener(OnPositiveListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * The message is stored before show is called, so onCreateDialog, which runs afterwards, picks
     * it up through bindViews.
     */
    public void showDialog(FragmentManager fragmentManager, String tag, String message,
                           int maxWidthDp, boolean cancelable, OnPositiveListener listener) {
        setWidthDp(maxWidthDp);
        setConfirmListener(listener);
        setCancelable(cancelable);
        this.message = message;
        // With a null manager the settings are kept but the dialog is not shown.
        if (fragmentManager == null) {
            return;
        }

        // When a fragment with the same tag is already present, nothing new is shown.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            show(fragmentManager, tag);
        }
    }

    /**
     * This covers back presses and outside touches when the dialog is cancelable; dismiss() from
     * the confirm path does not come through here, so the close listener fires once on each path.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        contentView =
            LayoutInflater.from(getActivity()).inflate(R.layout.tip_dialog, null);
        bindViews(contentView);
        builder.setView(contentView);

        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The dialog already exists when the view is created, so its window can be cleared here to
        // let the layout's background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is reapplied on every resume and converted from dp to pixels by SizeUtils; height
        // keeps the window's current value.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int)SizeUtils.dpToPx(getContext(), widthDp);
        getDialog().getWindow().setAttributes(params);
    }
}

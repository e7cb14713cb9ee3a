/*
 * A reusable base for dialog fragments whose content comes from a layout supplied by the subclass.
 * onCreateDialog inflates that layout, then calls bindViews and then setupViews on it, then
 * restoreState when saved state exists, and wraps the result in a non-cancelable AlertDialog. On
 * each resume the window is centred, given the width from R.dimen.dialogWidth and a wrap-content
 * height, and its background is made transparent. Any dismissal is forwarded to the optional
 * public dismissListener.
 */
package com.qcloud.cos.base.ui.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.R;

public abstract class BaseDialog extends DialogFragment {

    /**
     * Holds the dialog window so onResume can adjust its layout; it is filled only when a dialog
     * with a window exists.
     */
    private Window dialogWindow = null;

    /**
     * Hooks run in this order on the freshly inflated view: bindViews looks up child views, then
     * setupViews fills them, so setupViews can rely on what bindViews stored.
     */
    protected abstract void bindViews(View view);
    protected abstract void setupViews(View view);
    protected abstract int getLayoutId();

    /**
     * No-op by default; it is called only when savedInstanceState is non-null, after setupViews.
     */
    public void restoreState(Bundle savedInstanceState) {
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Left null unless a caller assigns it, in which case onDismiss simply skips the callback.
     */
    public OnDismissListener dismissListener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);

        bindViews(view);
        setupViews(view);
        // Restoring after setupViews lets saved values overwrite whatever setupViews wrote from
        // the current fields.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        builder.setView(view);
        // Back presses and outside touches will not close the dialog, so it ends only through an
        // explicit dismiss.
        setCancelable(false);

        return builder.create();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() is null when the fragment is not shown as a dialog, so the window tweaks are
        // skipped in that case.
        if (getDialog() != null && getDialog().getWindow() != null) {
            dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            // A transparent window background lets only the inflated layout's own background show.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}

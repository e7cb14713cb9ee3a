/*
 * Shows a centered dialog with a feedback button and a cancel button. onCreateDialog inflates the
 * layout and wires both buttons, onCreateView clears the window background, and onResume sets the
 * window's gravity, width and height. Cancel dismisses and then notifies the optional listener.
 * Feedback dismisses only when a fragment is registered under "feedbackDialogTag", notifies the
 * listener, and then routes to "/me/feedback" through QRouter.
 */
package com.qcloud.cos.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.component.feedback.FeedbackRecorder;
import com.tencent.qcloud.router.core.QRouter;

public class FeedbackDialogFragment extends DialogFragment {

    /**
     * Window of the shown dialog, refreshed on each onResume before its layout attributes are
     * changed.
     */
    private Window dialogWindow;

    private TextView feedbackButton;
    private TextView cancelButton;

    private FeedbackDialogListener listener;

    /**
     * Dismisses only when the fragment manager holds a fragment tagged "feedbackDialogTag", so
     * this works only if the dialog was shown under that tag; otherwise the dialog stays open.
     */
    private void dismissIfShowing() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(
                "feedbackDialogTag");
        if (fragment != null) {
            dismiss();
        }
    }

    private void bindViews(View view) {
        feedbackButton = view.findViewById(R.id.feedback);
        cancelButton = view.findViewById(R.id.cancel);
        FeedbackRecorder.getInstance();
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses unconditionally before the listener runs, so onCancel is called with
                // the dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissIfShowing();
                if (listener != null) {
                    listener.onFeedback();
                }
                // Navigation happens whether or not a listener is set, and only after onFeedback
                // has returned.
                openFeedbackPage();
            }
        });
    }

    private void openFeedbackPage() {
        QRouter.getInstance().build("/me/feedback").navigation();
    }

    public void setListener(FeedbackDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent, so the layout root's own size params are ignored; onResume
        // sets the window size instead.
        View view = inflater.inflate(R.layout.feedback_dialog, null);
        bindViews(view);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment creates the dialog in onCreateDialog before this view step, so
        // getDialog() already has a window whose default background is replaced with a transparent
        // one here.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // 在onResume进行调整dialog大小
        super.onResume();
        dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Width is the feedbackDialogWidth dimension in pixels and height wraps the content;
            // these are reapplied on every resume.
            lp.width = getResources().getDimensionPixelSize(DimenIds.feedbackDialogWidth);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * onFeedback fires before the feedback page is opened; onCancel fires after a cancel click has
     * dismissed the dialog.
     */
    public interface FeedbackDialogListener {
        void onFeedback();

        void onCancel();
    }
}

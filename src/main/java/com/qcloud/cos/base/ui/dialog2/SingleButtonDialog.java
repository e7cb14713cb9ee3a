/*
 * A dialog that shows a message above a single confirm button. showDialog stores the message,
 * width, listener and cancelable flag, and then shows the fragment unless one with the same tag is
 * already registered. Tapping confirm runs the listener and then dismisses. On every resume the
 * window width is set from widthDp and the message is written into the layout. These values live
 * only in fields and are not put into saved state, so a recreated instance starts from the
 * defaults.
 */
package com.qcloud.cos.base.ui.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

public class SingleButtonDialog extends DialogFragment {

    private View contentView;
    private String message;

    /**
     * Width in dp, applied on each resume; 180 unless setWidthDp or showDialog changes it.
     */
    private int widthDp = 180;

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener confirmListener;

    private void dismissDialog() {
        dismiss();
    }

    private void bindButton(View view) {
        // The listener runs before dismiss, so it still sees the dialog attached.
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismissDialog();
            }
        });
    }

    public void setWidthDp(int widthDp) {
        this.widthDp = widthDp;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * maxWidthDp becomes the exact window width, not an upper bound.
     */
    public void showDialog(FragmentManager fragmentManager, String tag, String message,
                           int maxWidthDp, boolean cancelable, OnConfirmListener listener) {
        this.message = message;
        setWidthDp(maxWidthDp);
        setConfirmListener(listener);
        setCancelable(cancelable);

        // With a null manager the fields are still updated but nothing is shown.
        if (fragmentManager == null) {
            return;
        }

        // Guards against stacking duplicates: if a fragment with this tag already exists, no
        // second dialog appears, though this instance's fields were still changed above.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            show(fragmentManager, tag);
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
            LayoutInflater.from(getActivity()).inflate(R.layout.single_button_dialog, null);
        bindButton(contentView);
        builder.setView(contentView);

        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // DialogFragment builds the dialog before its view, so getDialog() is available here;
        // clearing the background lets the layout's own shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The dp value is converted to pixels through SizeUtils before it is assigned, because
        // layout params are in pixels.
        params.width = (int)SizeUtils.dpToPx(getContext(), widthDp);
        getDialog().getWindow().setAttributes(params);

        // A null or empty message leaves the layout's default text in place; since this runs on
        // every resume, the latest message is re-applied each time.
        if (!TextUtils.isEmpty(message)) {
            ((TextView)contentView.findViewById(R.id.content)).setText(message);
        }
    }
}

/*
 * Builds a configurable confirm dialog around an inflated layout with a title, message, extra
 * text, icon and two buttons, and carries a generic payload back to callers. Callers set texts,
 * visibilities, icon, width, payload and listeners first. onCreateDialog inflates the layout, and
 * bindViews copies those fields into the views once, so setter calls made after that do not change
 * a dialog that is already built. A button click reports to the ConfirmListener and then closes
 * through dismissWithCallback, while a back press or outside touch reaches onCancel; both paths
 * hand the payload to the DismissListener. onResume resizes the window from the stored width.
 */
package com.qcloud.cos.base.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.SizeUtils;

public class ConfirmDialog<T> extends DialogFragment {
    /**
     * Called with the payload from both dismissWithCallback and onCancel; a null value skips the
     * call.
     */
    DismissListener dismissListener;
    private ConfirmListener<T> actionListener;
    private View contentView;
    private boolean extraVisible;
    private TextView extraView;
    private String extraText;
    private boolean centerMessage;
    private int iconRes;
    private ImageView iconView;
    private boolean iconVisible;
    private boolean messageVisible;
    private String messageText;
    private TextView messageView;
    private boolean negativeDisabled;
    private String negativeText;
    private TextView negativeView;
    private boolean negativeVisible;
    private boolean positiveVisible;
    private String positiveText;
    private TextView positiveView;
    /**
     * Passed unchanged to onPositive and onDismissed; null is allowed and passed through as is.
     */
    T payload;
    private int textColorRes;
    private TextView titleView;
    private boolean titleVisible;
    private String titleText;
    private int width;

    public interface ConfirmListener<T> {
        void onPositive(T t);

        void onNegative();
    }

    public interface DismissListener<T> {
        void onDismissed(T t);
    }

    /**
     * Defaults are a width of 180 for onResume, a visible title, message and both buttons, hidden
     * extra text and icon, empty texts, and the highlight color for the negative button text.
     */
    public ConfirmDialog() {
        this.width = 180;
        this.titleVisible = true;
        this.extraVisible = false;
        this.messageVisible = true;
        this.positiveVisible = true;
        this.iconVisible = false;
        this.textColorRes = R.color.highlight;
        this.iconRes = R.drawable.default_icon;
        this.messageText = "";
        this.titleText = "";
        this.extraText = "";
        this.centerMessage = false;
        this.negativeVisible = true;
    }

    /**
     * The listener runs before dismiss(), while the fragment is still attached. dismiss() does not
     * go through onCancel, so a button close fires onDismissed once, not twice.
     */
    private void dismissWithCallback() {
        DismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismissed(this.payload);
        }
        dismiss();
    }


    private void bindViews(View view) {
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.messageView = (TextView) view.findViewById(R.id.content);
        new Handler(Looper.getMainLooper());
        this.positiveView = (TextView) view.findViewById(R.id.confirm);
        this.negativeView = (TextView) view.findViewById(R.id.cancel);
        this.extraView = (TextView) view.findViewById(R.id.extra);
        this.iconView = (ImageView) view.findViewById(R.id.icon);
        // A positive click runs onPositive(payload), then onDismissed(payload), and then the
        // dialog closes.
        this.positiveView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ConfirmDialog.this.actionListener != null) {
                            ConfirmDialog.this.actionListener.onPositive(ConfirmDialog.this.payload);
                        }
                        ConfirmDialog.this.dismissWithCallback();
                    }
                });
        this.negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConfirmDialog.this.actionListener != null) {
                    ConfirmDialog.this.actionListener.onNegative();
                }
                ConfirmDialog.this.dismissWithCallback();
            }
        });
        // Null or empty button text keeps whatever text the layout already shows on that button.
        if (!TextUtils.isEmpty(this.positiveText)) {
            this.positiveView.setText(this.positiveText);
        }
        if (!TextUtils.isEmpty(this.negativeText)) {
            this.negativeView.setText(this.negativeText);
        }
        this.titleView.setText(this.titleText);
        this.messageView.setText(this.messageText);
        this.extraView.setText(this.extraText);
        // disableNegative only blocks clicks and greys the text; the button still shows unless
        // negativeVisible is false.
        if (this.negativeDisabled) {
            this.negativeView.setEnabled(false);
            this.negativeView.setTextColor(CosApplication.getInstance().getResources().getColor(R.color.buttonDisabled));
        }
        if (this.centerMessage) {
            this.messageView.setGravity(Gravity.CENTER);
        }
        this.titleView.setVisibility(this.titleVisible ? View.VISIBLE : View.GONE);
        this.extraView.setVisibility(this.extraVisible ? View.VISIBLE : View.GONE);
        this.messageView.setVisibility(this.messageVisible ? View.VISIBLE : View.GONE);
        this.positiveView.setVisibility(this.positiveVisible ? View.VISIBLE : View.GONE);
        this.negativeView.setVisibility(this.negativeVisible ? View.VISIBLE : View.GONE);
        this.iconView.setVisibility(this.iconVisible ? View.VISIBLE : View.GONE);
        // This runs after the disabled-color step above, so the textColorRes color is the one the
        // negative button finally shows.
        this.negativeView.setTextColor(getResources().getColor(this.textColorRes));
        this.iconView.setImageResource(this.iconRes);
    }

    public void setButtonTexts(String positive, String negative) {
        this.positiveText = positive;
        this.negativeText = negative;
    }

    public void setMessage(String message) {
        this.messageText = message;
    }

    public void setCenterMessage(boolean center) {
        this.centerMessage = center;
    }

    public void disableNegative() {
        this.negativeDisabled = true;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        DismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismissed(this.payload);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        this.contentView = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_dialog, null);
        bindViews(this.contentView);
        builder.setView(this.contentView);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // getDialog() already exists here because DialogFragment calls onCreateDialog before
        // onCreateView. The transparent drawable removes the window's default background behind
        // the inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        // The width passes through SizeUtils.dpToPx on each resume, so a setWidth call made before
        // showing takes effect; the height stays as the window set it.
        attributes.width = (int) SizeUtils.dpToPx(getContext(), this.width);
        getDialog().getWindow().setAttributes(attributes);
    }

    public void setTitleAndMessage(String title, String message) {
        this.titleText = title;
        this.messageText = message;
    }

    public void setTexts(String title, String extra, String message) {
        this.titleText = title;
        this.messageText = message;
        this.extraText = extra;
    }

    public void setVisibilities(boolean showTitle, boolean showExtra, boolean showMessage) {
        this.titleVisible = showTitle;
        this.extraVisible = showExtra;
        this.messageVisible = showMessage;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    // Color resource for the negative button text.
    public void setTextColor(int colorRes) {
        this.textColorRes = colorRes;
    }

    public void setIcon(boolean visible, int iconRes) {
        this.iconVisible = visible;
        this.iconRes = iconRes;
    }

    public void setActionListener(ConfirmListener<T> listener) {
        this.actionListener = listener;
    }

    /**
     * All settings are applied even when nothing is shown. The show is skipped for a null manager
     * or when a fragment with the same tag already exists, so a repeated call does not stack a
     * second dialog.
     */
    public void showDialog(FragmentManager fragmentManager, String tag, String title, String message, String positive, String negative, int width, boolean cancelable, ConfirmListener<T> listener) {
        setTitleAndMessage(title, message);
        setButtonTexts(positive, negative);
        setWidth(width);
        setActionListener(listener);
        setCancelable(cancelable);
        if (fragmentManager != null && fragmentManager.findFragmentByTag(tag) == null) {
            show(fragmentManager, tag);
        }
    }

    /**
     * Uses the same duplicate-tag guard as showDialog, but has no null check on the manager and
     * applies no settings.
     */
    public void showIfAbsent(FragmentManager fragmentManager, String tag) {
        if (fragmentManager.findFragmentByTag(tag) == null) {
            show(fragmentManager, tag);
        }
    }
}

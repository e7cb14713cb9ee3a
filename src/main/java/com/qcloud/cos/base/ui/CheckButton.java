/*
 * Image-based on/off switch: each click calls toggle, which flips the checked state, swaps in the
 * checked or unchecked icon and then tells the listener the new state.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.qcloud.cos.base.ui.log.LogHelper;

/**
 * CheckButton, 把开关做成图标的形式
 */
public class CheckButton extends AppCompatImageView {

    public interface OnToggleListener {
        void onToggle(boolean checked);
    }

    /**
     * While this is false, toggle logs an error and changes nothing.
     */
    private boolean enabled;
    private boolean checked;

    private OnToggleListener toggleListener;

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButton();
    }

    private void initButton() {
        checked = false;
        enabled = true;
        // The neutral icon stays until the first toggle, even though checked already starts false.
        setImageResource(R.drawable.icon_default);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
    }

    private void showChecked() {
        checked = true;
        enabled = true;
        setImageResource(R.drawable.icon_checked);
    }

    private void showUnchecked() {
        checked = false;
        enabled = true;
        setImageResource(R.drawable.icon_unchecked);
    }

    /**
     * The listener runs after the state and icon have changed, so onToggle(true) means the button
     * now shows checked.
     */
    public void toggle() {
        if (!enabled) {
            LogHelper.error(this, "CheckButton is not enable !!!");
            return;
        }
        if (checked) {
            showUnchecked();
        } else {
            showChecked();
        }
        if (toggleListener != null) {
            toggleListener.onToggle(checked);
        }
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.toggleListener = listener;
    }
}

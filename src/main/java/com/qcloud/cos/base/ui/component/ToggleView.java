/*
 * Toggle button whose toggle override has an empty body, so calls to toggle, including any the
 * parent class makes, leave its state unchanged.
 */
package com.qcloud.cos.base.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.qcloud.cos.base.ui.ui.button.SimpleToggleButton;

public class ToggleView extends SimpleToggleButton {
    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Public
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void toggle() {
        // Do nothing.
    }
    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////
}

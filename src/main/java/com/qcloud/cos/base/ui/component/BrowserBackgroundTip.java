/*
 * Adds numbered presets to the background tip. setStyle stores the number and, for handled values,
 * sets whether the action is enabled, which parts are visible and which icon and strings they
 * show. The stored number is what the combined listener reports, so one click handler can tell
 * which preset was on screen when the action was tapped. Values outside the handled cases are
 * stored but change nothing on screen.
 */
package com.qcloud.cos.base.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qcloud.cos.base.ui.R;

public class BrowserBackgroundTip extends BackgroundTip {
    /**
     * Starts at 0, which no case handles, so clicks report 0 until setStyle is called.
     */
    private int style = 0;

    public BrowserBackgroundTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Private method
    ///////////////////////////////////////////////////////////////////////////
    private void initDefaults() {
        // Do nothing.
    }

    public interface OnStyleClickListener {
        void onStyleClick(View view, int style);
    }
    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region Public method
    ///////////////////////////////////////////////////////////////////////////
    public void setOnActionAndStyleClickListener(BrowserBackgroundTip.OnStyleClickListener listener) {
        // Replaces any listener set through setOnActionClickListener. style is read when the click
        // happens, not when the listener is set, so later setStyle calls are reflected.
        setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void onClick(View btn) {
                if (listener != null) {
                    listener.onStyleClick(btn, style);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Set style
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 设置样式：决定图标、文字以及各部分是否显示，未知的值不做处理
     *
     * @param style 风格
     */
    public void setStyle(int style) {
        this.style = style;
        switch (style) {
            case 3: {
                setActionEnabled(true);
                setVisibilities(true, true, true);
                setContent(R.drawable.tip_default_icon, R.string.tipDefaultTitle, R.string.tipDefaultAction);
                break;
            }
            case 1: {
                // In disabled presets the action is visible but uses the disabled color, and the
                // base class drops its clicks before any listener sees them.
                setActionEnabled(false);
                setVisibilities(true, true, true);
                setContent(R.drawable.tip_disabled_icon, R.string.tipDisabledTitle, R.string.tipDisabledAction);
                break;
            }
            case 2: {
                setActionEnabled(false);
                setVisibilities(true, true, false);
                // An action id of 0 leaves the previous action text in place while the action is
                // hidden.
                setContent(R.drawable.tip_error_icon, R.string.tipErrorTitle, 0);
                break;
            }
            case 4: {
                setActionEnabled(false);
                setVisibilities(true, true, false);
                setContent(R.drawable.tip_loading_icon, R.string.tipLoadingTitle, 0);
                break;
            }
            case 5: {
                setActionEnabled(false);
                setVisibilities(true, true, false);
                setContent(R.drawable.tip_wait_icon, R.string.tipWaitTitle, 0);
                break;
            }
            case 6: {
                setActionEnabled(true);
                // Presets 6 to 8 still set an icon even though it is hidden.
                setVisibilities(false, true, true);
                setContent(R.drawable.tip_default_icon, R.string.tipNoIconTitle, R.string.tipNoIconAction);
                break;
            }
            case 7: {
                setActionEnabled(true);
                setVisibilities(false, false, true);
                setContent(R.drawable.tip_default_icon, R.string.tipNoIconTitle, R.string.tipNoTitleAction);
                break;
            }
            case 8: {
                setActionEnabled(true);
                setVisibilities(false, true, false);
                setContent(R.drawable.tip_default_icon, R.string.tipNoActionTitle, R.string.tipNoTitleAction);
                break;
            }
            case 9: {
                setActionEnabled(false);
                setVisibilities(true, true, false);
                setContent(R.drawable.tip_default_icon, R.string.tipDeletedTitle, 0);
                break;
            }
            // Unknown values leave the view as it was, but the new number is already stored and
            // will be passed to the style listener on clicks.
            default: {
                break;
            }
        }
    }
    //////////////////////////////////////////////////////////////////////////////////
    // endregion
    //////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////
    // endregion
    //////////////////////////////////////////////////////////////////////////////////
}

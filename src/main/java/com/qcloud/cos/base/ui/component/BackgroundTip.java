/*
 * Inflates a layout holding an icon, a title and an action label, then fills it from XML
 * attributes when the view is built, using default drawable and string resources for any attribute
 * that is absent. The attribute values go through setContent and setVisibilities, the same public
 * setters callers use, so later calls simply overwrite them. A click on the action label reaches
 * the registered listener only while the action is enabled, and setActionEnabled also switches the
 * label's text color.
 */
package com.qcloud.cos.base.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.util.ViewUtils;

public class BackgroundTip extends ConstraintLayout {
    private ImageView icon;
    private TextView title;
    private TextView actionButton;

    private int iconRes;
    private int titleRes;
    private int actionRes;

    private boolean showIcon = true;
    private boolean showTitle = true;
    private boolean showAction = true;

    /**
     * Nothing changes this before initView runs, so a newly built view starts with the enabled
     * color and a clickable action.
     */
    private boolean actionEnabled = true;

    private BackgroundTip.OnActionClickListener actionListener;

    public BackgroundTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Private method + override
    ///////////////////////////////////////////////////////////////////////////
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.background_tip, this, true);

        icon = view.findViewById(R.id.tipIcon);
        title = view.findViewById(R.id.tipTitle);
        actionButton = view.findViewById(R.id.tipAction);
        // Clicks go through onActionClick instead of straight to a listener. That lets the
        // listener be set or replaced later and checks the enabled flag on every click.
        actionButton.setOnClickListener(v -> onActionClick(v));

        Resources.Theme theme = context.getTheme();
        // Style defaults of 0 mean only attributes on the XML tag or its theme are read. The array
        // has to be recycled whatever happens, which is why the reads sit inside try/finally.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.backgroundTip, 0, 0);
        try {
            iconRes = typedArray.getResourceId(R.styleable.backgroundTip_icon, R.drawable.tip_default_icon);
            titleRes = typedArray.getResourceId(R.styleable.backgroundTip_title, R.string.backgroundTipDefaultTitle);
            actionRes = typedArray.getResourceId(R.styleable.backgroundTip_action, R.string.tipDefaultAction);

            showIcon = typedArray.getBoolean(R.styleable.backgroundTip_showIcon, true);
            showTitle = typedArray.getBoolean(R.styleable.backgroundTip_showTitle, true);
            showAction = typedArray.getBoolean(R.styleable.backgroundTip_showAction, true);
        } finally {
            typedArray.recycle();
        }

        // actionEnabled is still true at this point, so this always picks the enabled color;
        // setActionEnabled repeats the same choice later.
        final int color = actionEnabled ? getResources().getColor(R.color.tipActionEnabled) : getResources().getColor(R.color.tipActionDisabled);
        actionButton.setTextColor(color);

        // The fallback resource ids are not 0, so all three parts get content here even without
        // attributes.
        setContent(iconRes, titleRes, actionRes);
        setVisibilities(showIcon, showTitle, showAction);
    }

    private void onActionClick(View v) {
        // A click with no listener, or while the action is disabled, is dropped without notice.
        // The listener always receives the action label view.
        if (actionListener != null && actionEnabled) {
            actionListener.onClick(actionButton);
        }
    }

    public interface OnActionClickListener {
        void onClick(View btn);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // endregion
    //////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////
    // region Public method
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置是否可以点击action按钮
     *
     * @param enable
     */
    public void setActionEnabled(boolean enable) {
        actionEnabled = enable;
        int color = actionEnabled ? getResources().getColor(R.color.tipActionEnabled) : getResources().getColor(R.color.tipActionDisabled);
        actionButton.setTextColor(color);
    }

    /**
     * 设置内容
     *
     * @param icon
     * @param title
     * @param action
     */
    public void setContent(int icon, int title, int action) {
        // An id of 0 keeps that part's current content. For example, setContent(icon, title, 0)
        // changes the icon and title but leaves the action text as it was.
        if (icon != 0) {
            this.icon.setImageResource(icon);
        }
        if (title != 0) {
            this.title.setText(title);
        }
        if (action != 0) {
            actionButton.setText(action);
        }
    }

    /**
     * Sets visibility per part through ViewUtils without touching the text or image each part
     * holds.
     */
    public void setVisibilities(boolean showIcon, boolean showTitle, boolean showAction) {
        ViewUtils.setVisible(icon, showIcon);
        ViewUtils.setVisible(actionButton, showAction);
        ViewUtils.setVisible(title, showTitle);
    }

    public void setOnActionClickListener(BackgroundTip.OnActionClickListener listener) {
        this.actionListener = listener;
    }

    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
    //////////////////////////////////////////////////////////////////////////////////
    // endregion
    //////////////////////////////////////////////////////////////////////////////////
}

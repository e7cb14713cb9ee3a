/*
 * Constraint-layout toolbar with a back button, a title and a right-hand action, inflated from
 * simple_toolbar. At construction it wires both buttons to optional listeners. When XML attributes
 * are given, it applies the simpleToolbar styled attributes for text, visibility, size and color.
 * The setters adjust the same three views afterwards.
 */
package com.qcloud.cos.base.ui.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.util.ViewUtils;

public class SimpleToolbar extends ConstraintLayout {
    private TextView backView;
    private TextView actionView;
    private TextView titleView;
    private OnBackClickListener backListener;
    private OnActionClickListener actionListener;

    public SimpleToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context, attributeSet);
    }

    private void initViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.simple_toolbar, this);
        backView = findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        actionView = findViewById(R.id.action);
        // Clicks go through private handlers that check the listener at click time, so a click
        // before any setter is called does nothing.
        backView.setOnClickListener(this::onBackClicked);
        actionView.setOnClickListener(this::onActionClicked);

        // Without an AttributeSet, as in code-only construction, the views keep whatever the
        // layout defines.
        if (attributeSet == null) {
            return;
        }
        TypedArray attributes = context
                .getTheme()
                .obtainStyledAttributes(attributeSet, R.styleable.simpleToolbar, 0, 0);
        boolean actionVisible;
        boolean backVisible;
        boolean titleVisible;
        float titleSize;
        float contentSize;
        String title;
        String actionText;
        int actionTextColor;
        // Values are read into locals inside try, so the TypedArray is recycled even if a lookup
        // throws, and before any view is touched. By default the action is hidden, back and title
        // are shown, sizes come from R.dimen.titleTextSize and R.dimen.textSize, and the color
        // comes from R.color.actionText.
        try {
            // 读取 title 内容
            title = attributes.getString(R.styleable.simpleToolbar_title);
            // 按钮是否可见
            actionVisible = attributes.getBoolean(R.styleable.simpleToolbar_showAction, false);
            // 返回键是否可见
            backVisible = attributes.getBoolean(R.styleable.simpleToolbar_showBack, true);
            // 标题是否可见
            titleVisible = attributes.getBoolean(R.styleable.simpleToolbar_showTitle, true);
            // 标题字体大小
            titleSize = attributes.getDimension(R.styleable.simpleToolbar_titleSize,
                    getResources().getDimension(R.dimen.titleTextSize));
            // 按钮字体大小
            contentSize = attributes.getDimension(R.styleable.simpleToolbar_textSize,
                    getResources().getDimension(R.dimen.textSize));
            // 右边文案
            actionText = attributes.getString(R.styleable.simpleToolbar_actionText);
            // 右边文案颜色
            actionTextColor = attributes.getColor(R.styleable.simpleToolbar_actionTextColor,
                    getResources().getColor(R.color.actionText));
        } finally {
            // Free resources
            attributes.recycle();
        }
        // The title size is applied only together with a non-empty title, so a titleSize attribute
        // alone has no effect. getDimension returns pixels, hence COMPLEX_UNIT_PX.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        // An empty or missing actionText leaves the layout's text in place.
        if (!TextUtils.isEmpty(actionText)) {
            actionView.setText(actionText);
        }
        // GONE rather than INVISIBLE, so hidden views give up their space in the constraint
        // layout.
        if (backVisible) {
            backView.setVisibility(VISIBLE);
        } else {
            backView.setVisibility(GONE);
        }
        if (titleVisible) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        if (actionVisible) {
            actionView.setVisibility(VISIBLE);
        } else {
            actionView.setVisibility(GONE);
        }

        // Whenever attributes are present, back and action share contentSize, and the action color
        // is applied even when it is the default.
        backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        actionView.setTextColor(actionTextColor);
    }

    private void onBackClicked(View view) {
        if (backListener != null) {
            backListener.onBack();
        }
    }

    private void onActionClicked(View view) {
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    public void setActionTextColor(@ColorInt int color) {
        actionView.setTextColor(color);
    }

    public void setActionVisible(boolean visible) {
        ViewUtils.setVisible(actionView, visible);
    }

    public void setBack(String text) {
        backView.setText(text);
    }

    public void setBackVisible(boolean visible) {
        ViewUtils.setVisible(backView, visible);
    }

    public void setOnActionClickListener(OnActionClickListener l) {
        this.actionListener = l;
    }

    public void setOnBackClickListener(OnBackClickListener l) {
        this.backListener = l;
    }

    public void setTitle(String title) {
        // Changes the text only, so when no title attribute was given, the layout's own text size
        // stays in effect.
        this.titleView.setText(title);
    }

    public interface OnBackClickListener {
        void onBack();
    }

    public interface OnActionClickListener {
        void onAction();
    }

}

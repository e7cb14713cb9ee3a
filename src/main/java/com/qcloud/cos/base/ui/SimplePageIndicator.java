/*
 * A tab-like page indicator made of an icon over a title, with a separate container where red dots
 * can be placed. The selected and normal icons and text colours come from XML attributes, with
 * built-in defaults for each. Selection swaps the icon and title colour between these two sets.
 * The view always starts in the normal state.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.model.RedDotContainer;

/**
 * 页面指示符
 */
public class SimplePageIndicator extends ConstraintLayout implements RedDotContainer {

    /**
     * 当前选中的状态
     */
    private boolean selected;

    // 选中icon的resId
    int selectedIconRes;
    // 未选中icon的resId
    int iconRes;
    // 选中文字颜色
    int selectedColor;
    // 未选中文字的颜色
    int normalColor;

    private TextView titleView;
    private ImageView iconView;

    public SimplePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * The attributes are read before the layout is inflated, since the inflated views receive
     * these values straight afterwards.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimplePageIndicator, 0, 0);
        String title;
        try {
            // Missing attributes fall back to the bundled page icons and to the selected and
            // default text colours.
            selectedIconRes = attributes.getResourceId(R.styleable.SimplePageIndicator_selectedIcon, R.drawable.ic_page_selected);
            iconRes = attributes.getResourceId(R.styleable.SimplePageIndicator_icon, R.drawable.ic_page_normal);
            title = attributes.getString(R.styleable.SimplePageIndicator_title);

            selectedColor = attributes.getColor(R.styleable.SimplePageIndicator_selectedTextColor, getResources().getColor(R.color.text_selected));
            normalColor = attributes.getColor(R.styleable.SimplePageIndicator_textColor, getResources().getColor(R.color.text_default));
        } finally {
            attributes.recycle();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.simple_page_indicator, this, true);
        iconView = view.findViewById(R.id.page_icon);
        titleView = view.findViewById(R.id.page_title);

        // An empty or missing title shows the literal "name" instead of a blank label.
        if (TextUtils.isEmpty(title)) {
            title = "name";
        }

        iconView.setImageResource(iconRes);
        titleView.setText(title);
        titleView.setTextColor(normalColor);
    }

    /**
     * Red dots are added to this inner container rather than to the indicator itself, so they sit
     * in the place the layout reserves.
     */
    @Override
    public ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.page_red_dot_container);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Each call repaints the icon and title colour from the stored resources, so calling it again
     * with the same value just reapplies the style.
     */
    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
        if (selected) {
            iconView.setImageResource(selectedIconRes);
            titleView.setTextColor(selectedColor);
        } else {
            iconView.setImageResource(iconRes);
            titleView.setTextColor(normalColor);
        }
    }
}

/*
 * Row view with a left label, a right label and an optional arrow, inflated from its own layout
 * into this ConstraintLayout. initView reads the XML attributes once, at construction, for text,
 * colors, sizes, arrow visibility and right-text alignment, and applies them. Later, the setters
 * change the text and arrow visibility directly, and the getters expose the two TextViews for
 * further styling.
 */
package com.qcloud.cos.base.coslib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;

import com.qcloud.cos.base.ui.R;

public class SideClickableItemView extends ConstraintLayout {

    private TextView leftView;
    private TextView rightView;
    private ImageView arrowView;

    /**
     * 通过 setter 设置的左右显示文本
     */
    private String leftText, rightText;

    public SideClickableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_side_clickable_item, this, true);
        leftView = root.findViewById(R.id.tv_left);
        rightView = root.findViewById(R.id.tv_right);
        arrowView = root.findViewById(R.id.iv_arrow);
        // Attributes are read through the theme, so theme-supplied defaults also apply; the array
        // is recycled in finally even if a read fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SideClickableItemView, 0, 0);
        String leftStr;
        String rightStr;
        int leftTextColor;
        int rightTextColor;
        float leftTextSize;
        float rightTextSize;
        boolean showArrow;
        boolean alignRight;
        try {
            leftStr = a.getString(R.styleable.SideClickableItemView_leftText);
            rightStr = a.getString(R.styleable.SideClickableItemView_rightText);
            // Defaults are the primaryText color on the left and secondaryText on the right.
            leftTextColor = a.getColor(R.styleable.SideClickableItemView_leftTextColor, getResources().getColor(R.color.primaryText));
            rightTextColor = a.getColor(R.styleable.SideClickableItemView_rightTextColor, getResources().getColor(R.color.secondaryText));
            // Sizes are read as whole pixels, with 16dp converted to pixels as the default.
            leftTextSize = a.getDimensionPixelSize(R.styleable.SideClickableItemView_leftTextSize, (int) SizeUtils.dpToPx(getContext(), 16));
            rightTextSize = a.getDimensionPixelSize(R.styleable.SideClickableItemView_rightTextSize, (int)SizeUtils.dpToPx(getContext(), 16));
            // The arrow is shown unless showArrow is false.
            showArrow = a.getBoolean(R.styleable.SideClickableItemView_showArrow, true);
            alignRight = a.getBoolean(R.styleable.SideClickableItemView_rightTextAlignStart, false);
        } finally {
            a.recycle();
        }
        // 代码设置的字符串优先于属性声明的字符串
        if (leftText != null) {
            leftStr = leftText;
        }
        if (rightText != null) {
            rightStr = rightText;
        }
        if (leftStr != null) {
            leftView.setText(leftStr);
        }
        if (rightStr != null) {
            rightView.setText(rightStr);
        }
        leftView.setTextColor(leftTextColor);
        rightView.setTextColor(rightTextColor);
        // The sizes are already in pixels, so COMPLEX_UNIT_PX stops setTextSize from scaling them
        // again as sp.
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        ViewUtils.setVisible(arrowView, showArrow);
        // When rightTextAlignStart is true, the right text is placed at the start and centered
        // vertically; when it is false, the layout's own gravity stays.
        if (alignRight) {
            rightView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    public TextView getTvLeft() {
        return leftView;
    }

    public TextView getTvRight() {
        return rightView;
    }

    public void setArrowVisible(boolean visible) {
        if (arrowView != null) {
            ViewUtils.setVisible(arrowView, visible);
        }
    }

    /**
     * Stores the text as well as showing it, and accepts null, which clears the label.
     */
    public void setLeftText(String left) {
        this.leftText = left;
        if (leftView != null) {
            leftView.setText(left);
        }
    }

    public void setRightText(String right) {
        this.rightText = right;
        if (this.rightView != null) {
            rightView.setText(right);
        }
    }
}

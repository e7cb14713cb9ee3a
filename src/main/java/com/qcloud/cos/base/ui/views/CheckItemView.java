/*
 * Row with a label and a toggle button, built on BaseItemView. The base constructor inflates the
 * layout, binds both views and reads the itemText attribute into text. It then runs setupView,
 * which shows that text and forwards toggle changes to a listener that can be set later.
 */
package com.qcloud.cos.base.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.ui.button.SimpleToggleButton;

public class CheckItemView extends BaseItemView {
    private SimpleToggleButton toggleButton;
    private TextView label;
    private String text;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public CheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindViews(View contentView) {
        toggleButton = contentView.findViewById(R.id.toggle_button);
        label = contentView.findViewById(R.id.label);
    }

    @Override
    protected void setupView(Context context) {
        // text is already set here because the base constructor calls applyAttributes before
        // setupView. Without an itemText attribute, the label keeps its text from the layout.
        if(!TextUtils.isEmpty(text)) {
            label.setText(text);
        }

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is read at each change, so it can be set or replaced after
                // construction; while it is null, changes are ignored.
                if(checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.field_item_view;
    }

    @Override
    protected void applyAttributes(TypedArray attributes) {
        text = attributes.getString(R.styleable.CheckItemView_itemText);
    }

    @Override
    protected int[] getStyleableIds() {
        return R.styleable.CheckItemView;
    }

    public void setCheck(boolean isCheck) {
        // Does nothing if the layout had no toggle_button view.
        if(toggleButton != null) {
            toggleButton.setChecked(isCheck);
        }
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }
}

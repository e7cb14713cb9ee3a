/*
 * A tab item view that inflates the tab_item layout into itself and keeps its title and indicator
 * views. Selection changes the title colour and the indicator's visibility together. Through
 * RedDotContainer it also exposes an inner container view.
 */
package com.qcloud.cos.transfer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.model.RedDotContainer;
import com.qcloud.cos.transfer.R;

public class TransferItemView extends ConstraintLayout implements RedDotContainer {

    private TextView titleView;
    private View indicator;

    public TransferItemView(Context context) {
        super(context);
        initView(context,null);
    }



    private void initView(Context context,AttributeSet attrs) {
        // Because attachToRoot is true, inflate returns this view itself, so the lookups search
        // its newly added children.
        final View view = LayoutInflater.from(context).inflate(R.layout.tab_item, this, true);
        titleView = view.findViewById(R.id.tv_title);
        indicator =  view.findViewById(R.id.indicator);
    }





    @Override
    public ViewGroup getContainer() {
        // The view is looked up on every call rather than cached, and this returns null if the
        // layout has no container id.
        return findViewById(R.id.container);
    }


    public void setSelectedState(boolean isSelected) {
                  int selectedColor = getResources().getColor(R.color.tab_selected);
                  int unselectedColor = getResources().getColor(R.color.tab_unselected);
                  if(isSelected){
                      titleView.setTextColor(selectedColor);
                      indicator.setVisibility(VISIBLE);
                  }else{
                      titleView.setTextColor(unselectedColor);
                      // INVISIBLE rather than GONE keeps the indicator's space, so the tab does
                      // not shift when the selection changes.
                      indicator.setVisibility(INVISIBLE);
                  }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }





}

/*
 * Draws a section header with a title, a formatted count and an arrow. The arrow is rotated 180
 * degrees when the flag passed in is true and 0 degrees otherwise. The rotation is kept in
 * arrowRotation and applied again on each layout, with the pivot at the arrow's center.
 */
package com.qcloud.cos.browse.resource.error;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

public class FailedDetailHeaderView extends ConstraintLayout {
    private TextView titleView;
    private TextView countView;
    private ImageView arrowView;

    private int arrowRotation;

    public FailedDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_failed_detail_header, this, true);
        titleView = view.findViewById(R.id.headerTitle);
        countView = view.findViewById(R.id.headerCount);
        arrowView = view.findViewById(R.id.headerArrow);
    }

    public void bind(String title, int count, boolean expended) {
        titleView.setText(title);
        // The count is inserted into the errorCountFormat string resource.
        countView.setText(getResources().getString(R.string.errorCountFormat, count));

        // bind only records the rotation; the next onLayout applies it to the arrow.
        arrowRotation = expended ? 180 : 0;
    }

    public void setExpanded(boolean expand) {
        arrowRotation = expand ? 180 : 0;
        // The pivot is set to the center so the arrow turns in place. Before the first layout the
        // width and height can be 0, which is why onLayout repeats this.
        arrowView.setPivotX(arrowView.getWidth() / 2.0f);
        arrowView.setPivotY(arrowView.getHeight() / 2.0f);
        arrowView.setRotation(arrowRotation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Doing this after super.onLayout means the arrow has its measured size, so the pivot is
        // correct on the first pass and after rebinding.
        arrowView.setPivotX(arrowView.getWidth() / 2.0f);
        arrowView.setPivotY(arrowView.getHeight() / 2.0f);
        arrowView.setRotation(arrowRotation);
    }
}

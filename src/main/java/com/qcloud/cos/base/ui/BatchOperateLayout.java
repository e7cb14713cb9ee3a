/*
 * A ConstraintLayout that inflates the batch_operate layout into itself when constructed, and
 * offers only the constructor used for XML inflation.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 批量操作栏
 */

public class BatchOperateLayout extends ConstraintLayout {

    public BatchOperateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent(context, attrs);
    }

    private void inflateContent(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.batch_operate, this, true);
    }
}

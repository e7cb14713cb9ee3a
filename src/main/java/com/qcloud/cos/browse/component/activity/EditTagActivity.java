/*
 * Shows the activity_edit_tag layout and adds no behaviour of its own.
 */
package com.qcloud.cos.browse.component.activity;

import android.os.Bundle;

import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.browse.R;

public class EditTagActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tag);
    }
}

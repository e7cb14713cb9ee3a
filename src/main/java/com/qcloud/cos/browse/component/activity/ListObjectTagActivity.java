/*
 * Shows the object-tag list layout, then hands the launching intent's "content" bundle to the
 * first fragment the fragment manager holds, as that fragment's arguments.
 */
package com.qcloud.cos.browse.component.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.browse.R;

import java.util.List;

public class ListObjectTagActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_object_tag);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment fragment = fragments.isEmpty() ? null : fragments.get(0);
        // When the intent carries no "content" extra, this is null and the fragment gets null
        // arguments.
        Bundle argument = getIntent().getBundleExtra("content");
        fragment.setArguments(argument);
    }
}

/*
 * Reuses the resource-list fragment for shared content and adds a back label to its toolbar after
 * the parent's setup; tapping back forwards to the activity's onBackPressed.
 */
package com.qcloud.cos.browse.resource.share;

import com.qcloud.cos.browse.R;
import android.view.View;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ui.toolbar.ToolbarView;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.resource.actions.ResourceListFragment2;

public class ShareToolbarFragment extends ResourceListFragment2 {

    @Override
    protected void onBeforeListSetup() {
        super.onBeforeListSetup();

        toolbar.setBackText(CosApplication.getInstance().getString(R.string.share_back));
        toolbar.setOnBackClickListener(new ToolbarView.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }
}

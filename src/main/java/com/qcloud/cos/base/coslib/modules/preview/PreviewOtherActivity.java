/*
 * Fallback screen for files without a dedicated previewer: the toolbar shows the object name, a
 * text view shows the formatted file size, and a button shares the local copy through the file
 * provider. start puts the cosUri extra that findViews reads, and findViews throws a
 * NullPointerException if that extra is missing.
 */
package com.qcloud.cos.base.coslib.modules.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.framework.BaseActivity;
import com.qcloud.cos.base.ui.util.FileShareUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;

import app.common.base.lib.R;
import app.track.event.TrackHelper;

public class PreviewOtherActivity extends BaseActivity {


    @Override protected int layoutId() {
        return R.layout.activity_preview_other;
    }

    @Override protected void initViews(Bundle savedInstanceState) {
    }

    @Override protected void findViews() {
        // Reports the same page-view event as the image preview.
        TrackHelper.reportImagePreviewPageView();
        COSUri cosUri = getIntent().getParcelableExtra("cosUri");
        SimpleToolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(cosUri.getObjectName());

        toolbar.setOnBackClickListener(this::onBackPressed);

        TextView fileInfo = findViewById(R.id.file_info_textview);
        fileInfo.setText(SizeUtils.formatFileSize(cosUri.size));
        findViewById(R.id.shareBtn).setOnClickListener(v -> shareFile(cosUri, v));
    }

    /**
     * Shares cosUri.localPath through the file-provider authority given here.
     */
    private void shareFile(COSUri cosUri, View anchor) {
        FileShareUtils.shareFile(PreviewOtherActivity.this, cosUri.localPath, "com.qcloud.cos.client.fileprovider");
    }

    public static void start(Context context, COSUri cosUri) {
        Intent intent = new Intent(context, PreviewOtherActivity.class);
        intent.putExtra("cosUri", cosUri);
        context.startActivity(intent);
    }
}

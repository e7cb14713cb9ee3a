/*
 * Shows a locally stored image, named by the intent's cosUri extra, full screen in a zoomable view
 * loaded with Glide, under a toolbar with a more-options sheet for sharing. All setup happens in
 * findViews. Zooming to 1.5x or more hides the toolbar, and only a tap brings it back. Other
 * screens open it through start, which puts the cosUri extra under the key findViews reads.
 */
package com.qcloud.cos.base.coslib.modules.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ortiz.touchview.TouchImageView;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.ui.framework.BaseActivity;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.FileShareUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.widget.TouchImageHelper;

import app.common.base.lib.R;
import app.track.event.TrackHelper;

public class PreviewImageActivity extends BaseActivity {

    private SimpleToolbar toolbar;
    TouchImageView imageView;

    @Override protected int layoutId() {
        return R.layout.activity_preview_image;
    }

    @Override protected void initViews(Bundle savedInstanceState) {

    }

    private void showMoreOptions(BottomSheetMenuFragment menuFragment, View anchor) {
        DialogFragmentUtils
            .show(getSupportFragmentManager(), "fileMoreOptions", menuFragment);

    }

    /**
     * The toolbar is hidden at zoom 1.5 or more. For example, zooming to 2.0 hides it, and zooming
     * back to 1.0 does not show it again; only a tap does.
     */
    private void onImageZoomChanged() {
        if (imageView.getCurrentZoom() >= 1.5) {
            setToolbarVisibility(View.GONE);
        }
    }

    private void onImageClicked(View view) {
        setToolbarVisibility(View.VISIBLE);
    }

    /**
     * The intent must carry a cosUri extra, or the title line throws a NullPointerException. The
     * menu sheet is built once here and reused on every tap of the more-options button.
     */
    @Override protected void findViews() {
        TrackHelper.reportImagePreviewPageView();
        COSUri cosUri = getIntent().getParcelableExtra("cosUri");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(cosUri.getObjectName());
        toolbar.setOnBackClickListener(this::onBackPressed);
        BottomSheetMenuFragment<COSUri> moreOptionsMenu = new BottomSheetMenuFragment<>();
        moreOptionsMenu.setMenuRes(R.menu.menu_cloud_file_more_options);
        moreOptionsMenu.setHeaderUri(PathUtils.getFileName(cosUri.key), cosUri.lastModify, cosUri);
        moreOptionsMenu.setTag(cosUri);
        moreOptionsMenu.setListener(new BottomSheetMenuFragment.MenuListener<COSUri>() {
            @Override public void onItemSelected(View view, int menuId, COSUri tag) {
                // Only the share item is handled; it shares the local file through the
                // file-provider authority.
                if (menuId == R.id.menu_share) {
                    FileShareUtils.shareFile(PreviewImageActivity.this, cosUri.localPath, "com.qcloud.cos.client.fileprovider");
                }
            }

            @Override public void onCancel(COSUri tag) {
    
            }
        });
        findViewById(R.id.more_options)
            .setOnClickListener(view -> showMoreOptions(moreOptionsMenu, view));

        imageView = findViewById(R.id.image);
        TouchImageHelper.setupTouchHandling(imageView);
        imageView.setOnTouchImageViewListener(this::onImageZoomChanged);
        imageView.setOnClickListener(this::onImageClicked);
        Glide.with(this).load(cosUri.localPath).into(imageView);
    }
    /**
     * Sets visibility only when it actually changes, so repeated zoom events do not reapply the
     * same value.
     */
    private void setToolbarVisibility(int visibility) {
        if (toolbar.getVisibility() != visibility) {
            toolbar.setVisibility(visibility);
        }
    }
    
    public static void start(Context context, COSUri cosUri) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        intent.putExtra("cosUri", cosUri);
        context.startActivity(intent);
    }
}

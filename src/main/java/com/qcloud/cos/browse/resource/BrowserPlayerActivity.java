/*
 * Extends the preview player with a more-options sheet for the object being played. Each menu item
 * either requests a pre-signed URL and then copies or opens it, opens the object detail screen,
 * deletes the object, or starts a download, all through the object repository. Repository results
 * are observed with this activity as lifecycle owner, and only success and error states are acted
 * on. A successful delete ends the player with a distinct result code.
 */
package com.qcloud.cos.browse.resource;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.util.MessageUtils;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.modules.preview.PlayerActivity;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.framework.NavigationResultCallback;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;

public class BrowserPlayerActivity extends PlayerActivity {
    private ObjectRepository fileOperator;

    private void openObjectDetail(final COSUri target) {
        final Intent intent = new Intent(this, ObjectDetailActivity.class);
        intent.putExtra("cosUri", target);

        // The result callback ignores everything the detail screen returns.
        startActivityForResult(intent, 1000, new NavigationResultCallback() {
            @Override
            public void onResult(final int requestCode, final int resultCode, final Intent data) {
            }
        });
    }

    @Override
    protected BottomSheetMenuFragment<COSUri> createMoreOptionsSheet(final COSUri target) {
        // The repository is fetched each time a sheet is built and kept in the field for the menu
        // callbacks.
        fileOperator = AppComponentHolder.get().objectRepository();

        final BottomSheetMenuFragment<COSUri> sheet = new BottomSheetMenuFragment<COSUri>();
        sheet.setMenuRes(R.menu.object_more_menu);
        // The header shows the file name taken from the key, not the full path.
        sheet.setHeaderUri(PathUtils.getFileName(target.key), target.lastModify, target);
        sheet.setTag(target);

        sheet.setListener(new BottomSheetMenuFragment.MenuListener<COSUri>() {
            @Override
            public void onItemSelected(final View view, final int itemId, final COSUri item) {
                if (itemId == R.id.copyLink || itemId == R.id.openLink) {
                    // The version id is passed along so the link request, like the delete below,
                    // targets that version of the object.
                    fileOperator.getPreSignedUrl(target.region, target.bucket, target.key, target.versionId)
                            .observe(BrowserPlayerActivity.this, resource -> {
                                handleLinkResult(itemId, resource);
                            });
                } else if (itemId == R.id.objectDetail) {
                    openObjectDetail(item);
                } else if (itemId == R.id.delete) {
                    fileOperator.deleteObject(target.region, target.bucket, target.key, target.versionId)
                            .observe(BrowserPlayerActivity.this, (resource -> {
                                handleDeleteResult(resource);
                            }));
                } else if (itemId == R.id.download) {
                    MessageUtils.showToast(BrowserPlayerActivity.this, R.string.downloadStarted, Toast.LENGTH_SHORT);
                    // The object is rebuilt from the URI's fields, with its parent path derived
                    // from the key, because the download call takes a CosObject.
                    fileOperator.downloadEntity(CosObject.createFull(
                            target.region, target.bucket, PathUtils.getParentPath(target.key), "/",
                            target.key, target.lastModify, target.etag, target.size, target.storageClass), false);
                }
            }

            @Override
            public void onCancel(final COSUri tag) {
            }

            private void handleLinkResult(final int itemId, final Resource<String> resource) {
                // Any status other than success or error is ignored.
                if (resource.status == Resource.ResourceStatus.SUCCESS) {
                    if (itemId == R.id.copyLink) {
                        CosApplication.getInstance().copyToClipboard(resource.data);
                        MessageUtils.showToast(BrowserPlayerActivity.this, R.string.linkCopied, Toast.LENGTH_SHORT);
                    } else {
                        // Opening hands the signed URL to whatever app handles ACTION_VIEW for it.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(resource.data));
                        startActivity(intent);
                    }
                } else if (resource.status == Resource.ResourceStatus.ERROR) {
                    MessageUtils.showToast(BrowserPlayerActivity.this, R.string.linkFailed, Toast.LENGTH_SHORT);
                }
            }

            private void handleDeleteResult(final Resource<Boolean> resource) {
                if (resource.status == Resource.ResourceStatus.SUCCESS) {
                    // Result code reported after a successful delete
                    setResult(-10000);
                    // Finishing right after the delete closes a player whose object has just been
                    // removed.
                    finish();
                } else if (resource.status == Resource.ResourceStatus.ERROR) {
                    MessageUtils.showToast(BrowserPlayerActivity.this, R.string.deleteFailed, Toast.LENGTH_SHORT);
                }
            }
        });

        return sheet;
    }
}

/*
 * Lets the user confirm where one or more picked files will be uploaded and with which object
 * settings, then returns the choice to the calling screen. Up to three recent bucket/prefix
 * endpoints arrive as intent extras and are shown as checkable rows; another folder can be picked
 * in BrowserFolderActivity, which then becomes the first recent endpoint. Storage class, ACL,
 * server-side encryption, tags and metadata are collected in one shared COSObjectDetail, written
 * by the apply* methods that selector callbacks and onActivityResult call. After the UI is built,
 * the endpoints' buckets are HEAD-requested to learn whether each is multi-AZ, and the answer
 * picks which storage classes are offered.
 */
package com.qcloud.cos.browse.resource;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSBucketDetail;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.coslib.api.Region;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.api.tasks.HeadBucketsTask;
import com.qcloud.cos.base.coslib.ui.SelectDialogFragment;
import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ItemChooseView;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.UriUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.fragments.KeyValueListFragment;
import com.qcloud.cos.browse.component.fragments.ListObjectTagFragment;
import app.cos.lib.core.BrowserEndpoint;
import f.d.a.a.l.util.CosTypeLabels;
import f.d.a.a.l.util.FileIconUtils;
import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.common.COSStorageClass;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Deprecated
public class ConfirmDefaultUploadPathActivity extends AppCompatActivity {

    /**
     * Request codes for the three child screens; onActivityResult uses them to decide which result
     * it is handling, so they must stay distinct.
     */
    private static final int REQUEST_EDIT_TAG = 20000;
    private static final int REQUEST_EDIT_META_DATA = 20001;
    private static final int REQUEST_CHOOSE_FOLDER = 20002;

    /**
     * Sent back as the "action_code" extra; only this code adds the object detail and endpoint to
     * the result intent.
     */
    private static final int ACTION_CODE_CONFIRM = 1;

    /**
     * Values read from the launching intent; fileCount defaults to 0 when the extra is absent, and
     * the name and size are only displayed.
     */
    private String fileName;
    private int fileCount;
    private String uploadFilesSize;

    /**
     * Recent endpoints in display order, slot 1 first; any of them may be null, and a null slot
     * hides its row.
     */
    private BrowserEndpoint endpoint1;
    private BrowserEndpoint endpoint2;
    private BrowserEndpoint endpoint3;

    /**
     * Region, bucket and prefix from the launching intent, passed unchanged to the folder browser
     * as its starting point.
     */
    private String chosenRegion;
    private String chosenBucket;
    private String chosenPrefix;

    private ItemChooseView endpoint1View;
    private ItemChooseView endpoint2View;
    private ItemChooseView endpoint3View;

    private MessageDialog loadingDialogFragment;

    private BrowserEndpoint selectedEndpoint;

    private COSObjectDetail objectDetail;

    /**
     * Keyed by bucket name, not by endpoint, so two endpoints in the same bucket share one entry;
     * filled only by the HEAD results in fetchBucketInfos.
     */
    private Map<String, BucketInfo> bucketInfos;

    /**
     * Holds what the HEAD bucket response says about a bucket; multiAz stays false when the
     * response lacks the AZ-type header.
     */
    class BucketInfo {
        boolean multiAz;
    }

    /**
     * Index 0 to 2 of the checked endpoint row, or -1 when none is checked, which is what
     * initViews sets when there is no first endpoint.
     */
    private int selectedIndex = -1;

    /**
     * Built once in setupOptionSelectors before any click can show them; each one's callback
     * writes into objectDetail.
     */
    private SelectDialogFragment<String> storageClassSelector;
    private SelectDialogFragment<String> mazStorageClassSelector;
    private SelectDialogFragment<String> aclSelector;
    private SelectDialogFragment<String> encryptSelector;

    /**
     * Dismisses the loading dialog under the "loadingDialog" tag; its only caller is the delayed
     * runnable in fetchBucketInfos when there are no buckets to query.
     */
    private void showLoadingDialog() {
        DialogFragmentUtils.dismiss(getSupportFragmentManager(), "loadingDialog",
                loadingDialogFragment);
    }

    private void onEndpoint3Click(View view) {
        selectEndpoint(2);
    }

    private void onCancelClick() {
        finishWithCancel();
    }

    /**
     * Ignored while no endpoint is checked, so the activity never returns a confirm result without
     * a selected endpoint.
     */
    private void onConfirmClick(View view) {
        if (selectedIndex < 0) {
            return;
        }
        returnResult(ACTION_CODE_CONFIRM);
    }

    private void onChooseFolderClick(View view) {
        openBrowserFolder();
    }

    private void onEndpoint1Click(View view) {
        selectEndpoint(0);
    }

    private void onEndpoint2Click(View view) {
        selectEndpoint(1);
    }

    /**
     * Chooses between the two storage class dialogs from the cached multi-AZ flag of the current
     * endpoint's bucket; before fetchBucketInfos stores a result, or when the HEAD failed, the
     * bucket counts as single-AZ. Note getSelectedEndpoint falls back to endpoint1 when nothing is
     * checked.
     */
    private void onStorageClassClick(View view) {
        BrowserEndpoint currEndpoint = getSelectedEndpoint();
        BucketInfo
                bucketInfo =
                currEndpoint == null ? null : bucketInfos.get(currEndpoint.bucket);
        boolean isMultiAz = bucketInfo != null && bucketInfo.multiAz;
        if (isMultiAz) {
            mazStorageClassSelector.selectValue(objectDetail.storageClass);
            DialogFragmentUtils.show(getSupportFragmentManager(),
                    "mazStorageClassOptionsFragment",
                    mazStorageClassSelector);
        } else {
            storageClassSelector.selectValue(objectDetail.storageClass);
            // With no endpoint at all the selectable values are left as set by the previous click.
            if (currEndpoint != null) {
                String regionName = currEndpoint.region;
                Region
                        region =
                        RegionsManager.getInstance().getRegionByName(regionName);
                // Regions that disable deep archive get that option excluded
                if (region != null && region.disableDeepCAS) {
                    storageClassSelector.setSelectableValues(new String[]{
                            "DEEP_ARCHIVE"
                    });
                } else {
                    storageClassSelector.setSelectableValues(new String[]{});
                }
            }
            DialogFragmentUtils.show(getSupportFragmentManager(),
                    "storageClassOptionsFragment", storageClassSelector);
        }
    }

    private void onAclClick(View view) {
        aclSelector.selectValue(objectDetail.globalAcl);
        DialogFragmentUtils.show(getSupportFragmentManager(), "vItemAccessAuthority",
                aclSelector);
    }

    private void onEncryptClick(View view) {
        encryptSelector.selectValue(objectDetail.serverEncrypt);
        DialogFragmentUtils.show(getSupportFragmentManager(),
                "serverEncryptOptionsFragment", encryptSelector);
    }

    private void onTagsClick(View view) {
        openTagEditor();
    }

    private void onMetaDataClick(View view) {
        openMetaDataEditor();
    }

    /**
     * fileUri is parsed here and again in initViews, so the launching intent must supply it; the
     * three endpoint extras are Parcelables and may be missing, giving null slots.
     */
    private void readIntentExtras(Intent intent) {
        fileUri = intent.getStringExtra("fileUri");
        fileName = UriUtils.getDisplayName(this, Uri.parse(fileUri));
        fileCount = intent.getIntExtra("fileCount", 0);
        uploadFilesSize = intent.getStringExtra("uploadFilesSize");
        endpoint1 = intent.getParcelableExtra("browserEndpoint1");
        endpoint2 = intent.getParcelableExtra("browserEndpoint2");
        endpoint3 = intent.getParcelableExtra("browserEndpoint3");

        chosenRegion = intent.getStringExtra("chooseRegion");
        chosenBucket = intent.getStringExtra("chooseBucket");
        chosenPrefix = intent.getStringExtra("choosePrefix");
    }

    // Puts the chosen endpoint in the first slot and shifts the other recent ones down
    private void addRecentEndpoint(BrowserEndpoint endpoint) {
        // Traced with slots A, B, C and a new endpoint N: the list grows to [C, B, A, N] and
        // removeLast fills slots with N, A, B, dropping C. If N equals B the list is [C, A, N],
        // giving N, A, C. Slots left over when the list runs out keep their old values, so the
        // three equals checks keep N from appearing twice.
        LinkedList<BrowserEndpoint> items = new LinkedList<>();
        items.addFirst(endpoint);
        if (endpoint1 != null) {
            if (!endpoint.equals(endpoint1)) {
                items.addFirst(endpoint1);
            }
        }
        if (endpoint2 != null) {
            if (!endpoint.equals(endpoint2)) {
                items.addFirst(endpoint2);
            }
        }
        if (endpoint3 != null) {
            if (!endpoint.equals(endpoint3)) {
                items.addFirst(endpoint3);
            }
        }
        if (!items.isEmpty()) {
            endpoint1 = items.removeLast();
        }
        if (!items.isEmpty()) {
            endpoint2 = items.removeLast();
        }
        if (!items.isEmpty()) {
            endpoint3 = items.removeLast();
        }

        // Checking slot 0 also resets storage class, ACL and encryption to defaults; bucketInfos
        // has no entry for a newly browsed bucket, so it starts as single-AZ STANDARD.
        selectEndpoint(0);
    }

    private SideClickableItemView tagsItem;
    private SideClickableItemView metaDataItem;

    /**
     * Each apply method stores the raw API value on objectDetail and shows its localized label on
     * the matching row, keeping the two in step.
     */
    private void applyAcl(String value) {
        objectDetail.globalAcl = value;
        aclItem.setRightText(CosTypeLabels.getAclLabel(CosApplication.getInstance()
                .getDefaultResources(), objectDetail.globalAcl));
    }

    /**
     * Rebuilds the metadata map from the editor's list; when a key repeats, the later item's value
     * wins because HashMap.put replaces it, and the row shows the map's size, not the list's.
     */
    private void applyMetaData(List<KeyValueListFragment.KeyValueItem> items) {
        Map<String, String> map = new HashMap<>();
        for (KeyValueListFragment.KeyValueItem item : items) {
            map.put(item.key, item.value);
        }
        objectDetail.metaData = map;
        metaDataItem.setRightText(CosApplication.getInstance()
                .getString(R.string.item_count, objectDetail.metaData.size()));
    }

    /**
     * Same conversion as applyMetaData for tags: duplicate keys collapse to the last value and the
     * row shows the resulting entry count.
     */
    private void applyTags(List<ListObjectTagFragment.ObjectTag> items) {
        Map<String, String> map = new HashMap<>();
        for (ListObjectTagFragment.ObjectTag item : items) {
            map.put(item.key, item.value);
        }
        objectDetail.tags = map;
        tagsItem.setRightText(CosApplication.getInstance()
                .getString(R.string.item_count, objectDetail.tags.size()));
    }

    private void applyServerEncrypt(String value) {
        objectDetail.serverEncrypt = value;
        encryptItem.setRightText(CosTypeLabels.getSseLabel(CosApplication.getInstance()
                .getDefaultResources(), objectDetail.serverEncrypt));
    }

    private void applyStorageClass(String value) {
        objectDetail.storageClass = value;
        storageClassItem.setRightText(CosTypeLabels.getStorageClassLabel(CosApplication.getInstance()
                .getDefaultResources(), objectDetail.storageClass));
    }

    private String fileUri;

    private TextView fileTitleText;
    private TextView fileSizeText;
    private View chooseFolderButton;
    private TextView pathStatusText;

    private TextView confirmText;

    private ImageView fileIcon;

    /**
     * Opens the folder browser at the region, bucket and prefix given by the launching intent,
     * with a confirm label that includes the file count; the picked folder comes back as JSON in
     * onActivityResult under REQUEST_CHOOSE_FOLDER.
     */
    private void openBrowserFolder() {
        Intent intent = new Intent(this, BrowserFolderActivity.class);
        intent.putExtra("confirm",
                CosApplication.getInstance().getResources().getString(R.string.upload_confirm_count,
                        fileCount));
        intent.putExtra("chooseRegion", chosenRegion);
        intent.putExtra("chooseBucket", chosenBucket);
        intent.putExtra("choosePrefix", chosenPrefix);
        startActivityForResult(intent, REQUEST_CHOOSE_FOLDER);
    }

    /**
     * Refreshes all three rows every time, hiding null slots and checking only the row at index,
     * so an index outside 0 to 2 such as -1 leaves every row unchecked.
     */
    private void selectEndpoint(int index) {
        Resources defaultRes = CosApplication.getInstance().getDefaultResources();
        selectedIndex = index;
        ViewUtils.setVisible(endpoint1View, endpoint1 != null);
        endpoint1View.setContent(formatEndpoint(endpoint1));
        endpoint1View.setChecked(index == 0);

        ViewUtils.setVisible(endpoint2View, endpoint2 != null);
        endpoint2View.setContent(formatEndpoint(endpoint2));
        endpoint2View.setChecked(index == 1);

        ViewUtils.setVisible(endpoint3View, endpoint3 != null);
        endpoint3View.setContent(formatEndpoint(endpoint3));
        endpoint3View.setChecked(index == 2);

        // selectedEndpoint mirrors the checked row and stays null for -1, unlike
        // getSelectedEndpoint which falls back to endpoint1; returnResult sends this field.
        selectedEndpoint = null;
        if (selectedIndex == 0) {
            selectedEndpoint = endpoint1;
        } else if (selectedIndex == 1) {
            selectedEndpoint = endpoint2;
        } else if (selectedIndex == 2) {
            selectedEndpoint = endpoint3;
        }

        BrowserEndpoint currEndpoint = selectedEndpoint;
        BucketInfo
                bucketInfo =
                currEndpoint == null ? null : bucketInfos.get(currEndpoint.bucket);

        // Defaults depend on the bucket: a bucket known to be multi-AZ starts at MAZ_STANDARD, any
        // other at STANDARD. Because every selection change runs this, earlier storage class, ACL
        // and encryption choices are replaced, while tags and metadata are kept.
        String storageClass = COSStorageClass.STANDARD.getStorageClass();
        boolean isMultiAz = bucketInfo != null && bucketInfo.multiAz;
        if (isMultiAz) {
            storageClass = COSStorageClass.MAZ_STANDARD.getStorageClass();
        }
        applyStorageClass(storageClass);

        applyAcl(COSACL.DEFAULT.getAcl());
        applyServerEncrypt("none");
    }

    /**
     * Example: bucket "photos" with prefix "docs/" shows as "photos/docs/"; a null endpoint gives
     * an empty string for its hidden row.
     */
    private String formatEndpoint(BrowserEndpoint endpoint) {
        if (endpoint == null) {
            return "";
        }
        return String.format("%s/%s", endpoint.getBucket(), endpoint.getPrefix());
    }

    /**
     * Hands the current tags to the editor as a list under "content"; the edited list returns
     * through onActivityResult with REQUEST_EDIT_TAG and replaces the whole tag map.
     */
    private void openTagEditor() {
        Bundle bundle = new Bundle();
        bundle.putString("title",
                CosApplication.getInstance().getString(R.string.object_tags));
        bundle.putParcelableArrayList("content", buildTagList());
        bundle.putString("emptyListTip", getResources().getString(R.string.empty_tags_tip));
        FragmentContainerActivity.startFromActivityWithArgs(this,
                ListObjectTagFragment.class, null, bundle, REQUEST_EDIT_TAG);
    }

    /**
     * Works like openTagEditor for metadata, using KeyValueListFragment and
     * REQUEST_EDIT_META_DATA.
     */
    private void openMetaDataEditor() {
        Bundle bundle = new Bundle();
        bundle.putString("title",
                CosApplication.getInstance().getString(R.string.object_metadata));
        bundle.putParcelableArrayList("content", buildMetaDataList());
        bundle.putString("emptyListTip", getResources().getString(R.string.empty_metadata_tip));
        FragmentContainerActivity.startFromActivityWithArgs(this,
                KeyValueListFragment.class, null, bundle, REQUEST_EDIT_META_DATA);
    }

    /**
     * Converts the metadata map into editor items; HashMap iteration order means the editor may
     * list entries in a different order than they were entered.
     */
    private ArrayList<KeyValueListFragment.KeyValueItem> buildMetaDataList() {
        ArrayList<KeyValueListFragment.KeyValueItem> items = new ArrayList<>();
        for (Map.Entry<String, String> entry : objectDetail.metaData.entrySet()) {
            items.add(new KeyValueListFragment.KeyValueItem(entry.getKey(), entry.getValue()));
        }
        return items;
    }

    /**
     * Same map-to-list conversion for tags, also in HashMap iteration order.
     */
    private ArrayList<ListObjectTagFragment.ObjectTag> buildTagList() {
        ArrayList<ListObjectTagFragment.ObjectTag> items = new ArrayList<>();
        for (Map.Entry<String, String> entry : objectDetail.tags.entrySet()) {
            items.add(new ListObjectTagFragment.ObjectTag(entry.getKey(), entry.getValue()));
        }
        return items;
    }

    /**
     * A cancelled result carries no intent, so the caller gets no action code or chosen index.
     */
    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Falls back to endpoint1 when nothing is checked, so the storage class dialog still has a
     * region and bucket to look up.
     */
    private BrowserEndpoint getSelectedEndpoint() {
        if (selectedIndex == 0) {
            return endpoint1;
        } else if (selectedIndex == 1) {
            return endpoint2;
        } else if (selectedIndex == 2) {
            return endpoint3;
        } else {
            return endpoint1;
        }
    }

    /**
     * chosen_index is always sent; object_detail and browser_endpoint are added only for a
     * confirm, and RESULT_OK is used for every action code.
     */
    private void returnResult(int actionCode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("action_code", actionCode);
        resultIntent.putExtra("chosen_index", selectedIndex);
        if (actionCode == ACTION_CODE_CONFIRM) {
            resultIntent.putExtra("object_detail", objectDetail);
            resultIntent.putExtra("browser_endpoint", selectedEndpoint);
        }
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Shows the loading dialog, then HEAD-requests each distinct bucket among the recent endpoints
     * to learn whether it spans multiple availability zones.
     */
    private void fetchBucketInfos() {
        DialogFragmentUtils.show(getSupportFragmentManager(), "loadingDialog",
                loadingDialogFragment);
        // Keyed by bucket name so a bucket shared by several endpoints is requested once; the
        // later endpoint's region wins for that key.
        Map<String, COSBucketDetail> headMap = new HashMap<>();
        if (endpoint1 != null) {
            headMap.put(endpoint1.bucket,
                    new COSBucketDetail(endpoint1.region, endpoint1.bucket));
        }
        if (endpoint2 != null) {
            headMap.put(endpoint2.bucket,
                    new COSBucketDetail(endpoint2.region, endpoint2.bucket));
        }

        if (endpoint3 != null) {
            headMap.put(endpoint3.bucket,
                    new COSBucketDetail(endpoint3.region, endpoint3.bucket));
        }

        // With no endpoints there is nothing to request, so the dialog that was just shown is
        // dismissed after 1000 ms on the main thread.
        if (headMap.isEmpty()) {
            new Handler(getMainLooper()).postDelayed(() -> {
                showLoadingDialog();
            }, 1000);
            return;
        }

        // Taken once from headMap so the same order is used to match results back to bucket names
        // by position below.
        final List<COSBucketDetail> details = new LinkedList<>(headMap.values());
        new HeadBucketsTask(new LinkedList<>(details)).asLiveData()
                .observe(this, new Observer<ValueFactory<List<ValueFactory<HeadBucketResult>>>>() {
                    @Override
                    public void onChanged(
                            ValueFactory<List<ValueFactory<HeadBucketResult>>> listValueFactory) {
                        // Only a Wrapper holds the finished list; any other value emitted by the
                        // task's LiveData is skipped.
                        if (!(listValueFactory instanceof Wrapper)) {
                            return;
                        }
                        List<ValueFactory<HeadBucketResult>>
                                results =
                                ((Wrapper<List<ValueFactory<HeadBucketResult>>>) listValueFactory).getValue();
                        // index moves forward on every result, wrapped or not, so the i-th result
                        // stays paired with the i-th entry of details; a non-Wrapper result leaves
                        // that bucket without an entry, so it counts as single-AZ.
                        int index = 0;
                        for (ValueFactory<HeadBucketResult> result : results) {
                            if (result instanceof Wrapper) {
                                HeadBucketResult
                                        headBucketResult =
                                        ((Wrapper<HeadBucketResult>) result).getValue();
                                BucketInfo bucketInfo = new BucketInfo();
                                // A bucket counts as multi-AZ when the x-cos-bucket-az-type header
                                // value contains "MAZ"; without the header multiAz keeps its false
                                // default.
                                if (headBucketResult.headers.containsKey("x-cos-bucket-az-type")) {
                                    bucketInfo.multiAz =
                                            headBucketResult.headers.get("x-cos-bucket-az-type").contains("MAZ");
                                }
                                bucketInfos.put(details.get(index).bucket, bucketInfo);
                            }
                            index++;
                        }
                        // Runs selection again with the new bucket info so the default storage
                        // class becomes MAZ_STANDARD for a multi-AZ bucket, then closes the
                        // loading dialog.
                        selectEndpoint(selectedIndex);
                        DialogFragmentUtils.dismiss(getSupportFragmentManager(), "loadingDialog",
                                loadingDialogFragment);
                    }
                });
    }

    /**
     * Each SelectItem ends with the API value stored on objectDetail: four single-AZ storage
     * classes, two MAZ storage classes, three ACLs and two encryption modes. Every cancel callback
     * is empty, so dismissing a dialog keeps the current value.
     */
    private void setupOptionSelectors() {
        Resources defaultResources = CosApplication.getInstance().getDefaultResources();
        storageClassSelector = new SelectDialogFragment<>();
        List<SelectDialogFragment.SelectItem<String>> storageClassOptions = new LinkedList<>();
        storageClassOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.storage_class_standard),
                defaultResources.getString(R.string.storage_class_standard_desc), "",
                false, "STANDARD"));
        storageClassOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.storage_class_standard_ia),
                defaultResources.getString(R.string.storage_class_standard_ia_desc), "",
                false, "STANDARD_IA"));
        storageClassOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.storage_class_archive),
                defaultResources.getString(R.string.storage_class_archive_desc), "",
                false, "ARCHIVE"));
        storageClassOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.storage_class_deep_archive),
                defaultResources.getString(R.string.storage_class_deep_archive_desc), "",
                false, "DEEP_ARCHIVE"));
        storageClassSelector.setItems(storageClassOptions);
        // Both storage class selectors share applyStorageClass, so whichever dialog was shown
        // writes the same objectDetail field and row.
        storageClassSelector.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int index, String value) {
                applyStorageClass(value);
            }

            @Override
            public void onCancel2() {

            }
        });

        // Offered in place of the regular list when the current endpoint's bucket is multi-AZ; it
        // has only the two MAZ classes.
        mazStorageClassSelector = new SelectDialogFragment<>();
        List<SelectDialogFragment.SelectItem<String>> mazStorageClassOptions = new LinkedList<>();
        mazStorageClassOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.storage_class_maz_standard),
                defaultResources.getString(R.string.storage_class_maz_standard_desc), "",
                false, "MAZ_STANDARD"));
        mazStorageClassOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.storage_class_maz_standard_ia),
                defaultResources.getString(R.string.storage_class_maz_standard_ia_desc), "",
                false, "MAZ_STANDARD_IA"));
        mazStorageClassSelector.setItems(mazStorageClassOptions);
        mazStorageClassSelector.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int index, String value) {
                applyStorageClass(value);
            }

            @Override
            public void onCancel2() {

            }
        });

        // The values "default", "private" and "public-read" go to objectDetail.globalAcl through
        // applyAcl.
        aclSelector = new SelectDialogFragment<>();
        List<SelectDialogFragment.SelectItem<String>> aclOptions = new LinkedList<>();
        aclOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.acl_default),
                defaultResources.getString(R.string.acl_default_desc), "",
                false, "default"));
        aclOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.acl_private),
                defaultResources.getString(R.string.acl_private_desc), "",
                false, "private"));
        aclOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.acl_public_read),
                defaultResources.getString(R.string.acl_public_read_desc), "",
                false, "public-read"));
        aclSelector.setItems(aclOptions);
        aclSelector.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int index, String value) {
                applyAcl(value);
            }

            @Override
            public void onCancel2() {

            }
        });

        // "none" is also the value selectEndpoint applies by default, so the first option matches
        // the initial state.
        encryptSelector = new SelectDialogFragment<>();
        List<SelectDialogFragment.SelectItem<String>> encryptOptions = new LinkedList<>();
        encryptOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.encrypt_none), "",
                "", false, "none"));
        encryptOptions.add(new SelectDialogFragment.SelectItem<>(
                defaultResources.getString(R.string.encrypt_sse_cos),
                defaultResources.getString(R.string.encrypt_sse_cos_desc),
                "", false, "sse-cos"));
        encryptSelector.setItems(encryptOptions);
        encryptSelector
                .setCallback(new SelectDialogFragment.SelectListener<String>() {
                    @Override
                    public void onSelected(int index, String value) {
                        applyServerEncrypt(value);
                    }

                    @Override
                    public void onCancel2() {

                    }
                });
    }

    private SimpleToolbar toolbar;

    private SideClickableItemView storageClassItem;
    private SideClickableItemView aclItem;
    private SideClickableItemView encryptItem;

    /**
     * Requires the views, selectors, objectDetail and bucketInfos from onCreate, since
     * selectEndpoint writes to objectDetail and updates the option rows.
     */
    private void initViews() {
        FileIconUtils.showFileIcon(fileIcon, Uri.parse(fileUri));
        // One file shows just its name; any other count, including the default 0, uses the summary
        // string with the name and count.
        fileTitleText.setText(fileCount == 1 ? fileName : getResources().getString(R.string.upload_files_summary,
                fileName, fileCount));
        fileSizeText.setText(getResources().getString(R.string.upload_files_size, uploadFilesSize));
        pathStatusText.setText(endpoint1 == null ? getResources().getString(R.string.no_recent_upload_path) :
                getResources().getString(R.string.recent_upload_path));
        confirmText.setTextColor(endpoint1 == null ? getResources().getColor(R.color.confirm_text_disabled)
                :
                getResources().getColor(R.color.confirm_text_enabled));
        // With no recent endpoint nothing is checked, the confirm text uses the disabled color,
        // and onConfirmClick ignores taps until a folder is browsed.
        selectEndpoint(endpoint1 == null ? -1 : 0);

        toolbar.setOnActionClickListener(() -> onCancelClick());

        confirmText.setOnClickListener((view) -> onConfirmClick(view));
        chooseFolderButton.setOnClickListener((view) -> onChooseFolderClick(view));
        endpoint1View.setOnClickListener((view) -> onEndpoint1Click(view));
        endpoint2View.setOnClickListener((view) -> onEndpoint2Click(view));
        endpoint3View.setOnClickListener((view) -> onEndpoint3Click(view));
    }

    /**
     * Each branch acts only on RESULT_OK with a non-null intent, so a cancelled editor or browser
     * leaves tags, metadata and endpoints unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_TAG) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<ListObjectTagFragment.ObjectTag>
                            items =
                            data.getParcelableArrayListExtra("content");
                    if (items != null) {
                        applyTags(items);
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_META_DATA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<KeyValueListFragment.KeyValueItem>
                            items =
                            data.getParcelableArrayListExtra("content");
                    if (items != null) {
                        applyMetaData(items);
                    }
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_FOLDER) {
            // The browser returns its endpoint as JSON; a missing extra makes Gson return null,
            // and nothing changes.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String browserEndpointJson = data.getStringExtra("browserEndpoint");
                    BrowserEndpoint
                            browserEndpoint =
                            new Gson().fromJson(browserEndpointJson, BrowserEndpoint.class);
                    if (browserEndpoint != null) {
                        addRecentEndpoint(browserEndpoint);
                    }
                }
            }
        }
    }

    /**
     * Order matters: views and listeners first, then the loading dialog, bucketInfos and
     * objectDetail, then selectors, because initViews runs selectEndpoint, which reads bucketInfos
     * and writes objectDetail and the rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_default_upload_path);

        toolbar = findViewById(R.id.toolbar);
        fileIcon = findViewById(R.id.file_icon);
        fileTitleText = findViewById(R.id.file_title);
        fileSizeText = findViewById(R.id.file_size);
        endpoint1View = findViewById(R.id.endpoint_1);
        endpoint2View = findViewById(R.id.endpoint_2);
        endpoint3View = findViewById(R.id.endpoint_3);
        chooseFolderButton = findViewById(R.id.choose_folder);
        pathStatusText = findViewById(R.id.path_status);
        confirmText = findViewById(R.id.confirm);

        storageClassItem = findViewById(R.id.item_storage_class);
        aclItem = findViewById(R.id.item_acl);
        encryptItem = findViewById(R.id.item_server_encrypt);
        tagsItem = findViewById(R.id.item_tags);
        metaDataItem = findViewById(R.id.item_metadata);

        storageClassItem.setOnClickListener((view) -> onStorageClassClick(view));
        aclItem.setOnClickListener((view) -> onAclClick(view));
        encryptItem.setOnClickListener((view) -> onEncryptClick(view));
        tagsItem.setOnClickListener((view) -> onTagsClick(view));
        metaDataItem.setOnClickListener((view) -> onMetaDataClick(view));

        loadingDialogFragment = new MessageDialog();
        bucketInfos = new HashMap<>();

        // Starts as STANDARD with the default ACL and an empty third value; selectEndpoint
        // overwrites storage class, ACL and encryption right after in initViews.
        objectDetail =
                new COSObjectDetail(COSStorageClass.STANDARD.getStorageClass(),
                        COSACL.DEFAULT.getAcl(), "");

        setupOptionSelectors();

        readIntentExtras(getIntent());
        initViews();

        // Started last so its result can run selectEndpoint again over the fully built screen.
        fetchBucketInfos();
    }
}

/*
 * Shows the detail page for one COS object: name, size, time, storage class, encryption, tags,
 * custom headers, a preview box and a shareable URL. setObjectInfo must store the object's fields
 * before the view is created, because bindViews reads them to fill text views and to build three
 * helpers. PreviewLoader picks a preview mode from the key's extension and routes clicks to local
 * files, presigned URLs or the HTML preview. EncryptionStatus fills the encryption label, and
 * DomainSettings builds the shown URL from the chosen host type and copies permanent or presigned
 * links. Remote results arrive through LiveData, mostly observed with the fragment as lifecycle
 * owner.
 */
package com.qcloud.cos.browse.resource.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.Region;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.db.bucketconfig.BucketConfigEntity;
import com.qcloud.cos.base.coslib.db.bucketconfig.DomainType;
import com.qcloud.cos.base.coslib.ui.SideClickableItemView;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.FileShareUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.StyleIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.fragments.KeyValueListFragment;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.BrowserPlayerActivity;
import com.qcloud.cos.browse.resource.browser.RequestListFragment;
import com.qcloud.cos.browse.resource.filter.ResourceLocation;
import com.qcloud.cos.browse.resource.preview.PreviewObjectActivity;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.tag.DomainConfiguration;
import com.tencent.cos.xml.model.tag.Tagging;
import com.tencent.cos.xml.utils.URLEncodeUtils;

import app.bucket.ComponentHolder;
import app.track.event.DomainOption;
import app.track.event.TrackHelper;
import app.transfer.state.TransferTask;
import f.d.a.a.l.util.CosTypeLabels;
import f.d.a.a.l.util.FileIconUtils;
import app.util.MessageUtils;
import app.login.di.LoginComponentHolder;
import app.cos.core.login.exception.AccountException;
import app.login.model.LoginType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the object's identity and display fields, set through setObjectInfo, plus the views they
 * are written into; the three nested helpers receive the views they update and keep their own
 * copies of region, bucket and key.
 */
public class ObjectDetailFragment extends Fragment {

    private Context context;

    private DomainSettings domainSettings;
    private TextView nameText;
    private TextView pathText;
    private TextView fileSizeText;
    private TextView lastModifiedText;
    private TextView encryptionText;
    private TextView storageClassText;
    private TextView urlText;
    private TextView accessUrlText;
    private TextView domainText;
    private TextView keyText;
    private View publicUrlContainer;

    private PreviewLoader previewLoader;

    /**
     * Filled by the tagging observer in bindViews; a repeated tag key keeps the last value put.
     * Starts empty so the list screen opens with no items if tags never arrive.
     */
    private Map<String, String> tags = new HashMap<>();
    /**
     * Replaced wholesale by each custom-header Wrapper the repository delivers; the initial empty
     * map keeps the count and the list usable before that.
     */
    private Map<String, String> customHeaders = new HashMap<>();

    private SideClickableItemView tagItem;
    private SideClickableItemView headerItem;

    private TextView docStatusText;
    private TextView previewTitleText;
    private ImageView thumbnailView;
    private TextView cdnStatusText;
    private ImageView iconView;
    private TextView ownerText;
    private ProgressBar loadingBar;
    private ImageView playIconView;

    private View expiryContainer;

    /**
     * Set only by setObjectInfo; all of these are read during bindViews and again in onResume, so
     * they must be set before the fragment's view is created.
     */
    private String region;
    private String bucket;
    private String objectKey;
    private String etag;
    private String fileSize;
    private String lastModified;
    private String storageClass;
    private String versionId;
    /**
     * Boxed, and unboxed whenever versionId is non-null, so setObjectInfo has to run first or that
     * unboxing throws.
     */
    private Boolean hasSuffix;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context is cached before bindViews because PreviewLoader and DomainSettings take it in
        // their constructors.
        View rootView = inflater.inflate(R.layout.fragment_object_detail, container, false);
        context = getContext();
        bindViews(rootView);
        TrackHelper.reportFileDetailPageView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on each resume reruns the extension-based dispatch and replaces the click
        // listeners, so an image left in a fallback state gets another cache-only attempt after
        // the user returns.
        previewLoader.bind(region, bucket, objectKey, versionId, etag, lastModified);
    }

    /**
     * Looks up the views, writes the static object fields, then creates the preview, encryption
     * and domain helpers and subscribes to tags and custom headers. Each helper starts its own
     * loading in its constructor or its first bind call, so the views must be assigned before any
     * helper is built.
     */
    private void bindViews(View root) {
        nameText = root.findViewById(R.id.tv_object_name);
        keyText = root.findViewById(R.id.tv_object_key);
        fileSizeText = root.findViewById(R.id.tv_storage_class);
        lastModifiedText = root.findViewById(R.id.tv_last_modified);
        encryptionText = root.findViewById(R.id.tv_encryption);
        storageClassText = root.findViewById(R.id.tv_file_size);
        domainText = root.findViewById(R.id.tv_domain_url);
        accessUrlText = root.findViewById(R.id.tv_domain_type);
        urlText = root.findViewById(R.id.tv_display_url);
        publicUrlContainer = root.findViewById(R.id.layout_public_url);
        previewTitleText = root.findViewById(R.id.tv_preview_action);
        docStatusText = root.findViewById(R.id.tv_preview_message);
        pathText = root.findViewById(R.id.tv_object_path);
        expiryContainer = root.findViewById(R.id.layout_custom_domain);
        cdnStatusText = root.findViewById(R.id.tv_custom_domain);
        thumbnailView = root.findViewById(R.id.iv_thumbnail);
        iconView = root.findViewById(R.id.iv_file_icon);
        playIconView = root.findViewById(R.id.iv_play);
        loadingBar = root.findViewById(R.id.pb_preview_loading);

        //初始化界面 传入调用setObjectInfo
        //set key
        String fName = PathUtils.getFileName(objectKey);
        // Shows the file name that PathUtils derives from the key rather than the full key.
        keyText.setText(fName);

        //set fileSize
        fileSizeText.setText(fileSize);

        //lastModified
        lastModifiedText.setText(lastModified);

        //storageClass
        storageClassText.setText(CosTypeLabels
                .getStorageClassLabel(getResources(), storageClass));

        //urlText
        if (versionId != null) {
            // The suffix string is appended only when hasSuffix is set; a null versionId hides
            // the whole public URL row.
            String showUrl = hasSuffix ? versionId.concat(CosApplication.getInstance().getString(R.string.display_url_suffix))
                    : versionId;
            urlText.setText(showUrl);
        }

        // The public URL row is visible exactly when a versionId was given, matching the branch
        // above.
        ViewUtils.setVisible(publicUrlContainer, versionId != null);


        //添加文件预览功能
        ConstraintLayout previewContainer = root.findViewById(R.id.layout_preview);

        // PreviewLoader gets nameText as its key view and pathText as its status view, so its
        // fallback states toggle those two rows alongside the icon.
        previewLoader = new PreviewLoader(this, context, previewContainer, previewTitleText, iconView,
                pathText, thumbnailView, loadingBar, nameText, playIconView, ownerText, docStatusText,
                root.findViewById(R.id.stub_preview));
        // This first bind starts thumbnail or document-state loading at once; onResume calls bind
        // again after the view is created.
        previewLoader.bind(region, bucket, objectKey, versionId, etag, lastModified);


        //添加enc功能
        new EncryptionStatus(this, region, bucket, objectKey, encryptionText);

        ProgressBar durationProgress = root.findViewById(R.id.pb_duration_loading);
        TextView durationText = root.findViewById(R.id.tv_valid_duration);
        View accessUrlButton = root.findViewById(R.id.btn_copy_url);
        View expiryTitle = root.findViewById(R.id.tv_valid_duration_title);


        // Argument order maps accessUrlText to the selected type label, domainText to the URL
        // display, durationText to the validity status, and cdnStatusText to the custom host value
        // inside expiryContainer.
        domainSettings = new DomainSettings(context, this, accessUrlText, domainText,
                durationProgress, durationText, accessUrlButton, expiryTitle, expiryContainer, cdnStatusText,
                region, bucket, objectKey, versionId);


        // Starts the public-read check that decides whether a copied URL is permanent or
        // presigned; region, bucket and key are the same values already given to the constructor.
        domainSettings.bindObject(region, bucket, objectKey);

        // Each of these rows copies whatever text it shows at the moment of the long press, so
        // values filled asynchronously are copied once they have arrived.
        enableCopyOnLongClick(keyText);
        enableCopyOnLongClick(fileSizeText);
        enableCopyOnLongClick(lastModifiedText);
        enableCopyOnLongClick(encryptionText);
        enableCopyOnLongClick(storageClassText);
        enableCopyOnLongClick(accessUrlText);
        enableCopyOnLongClick(cdnStatusText);
        enableCopyOnLongClick(domainText);
        enableCopyOnLongClick(durationText);

        tagItem = root.findViewById(R.id.item_tags);
        headerItem = root.findViewById(R.id.item_custom_headers);
        // Only a Wrapper carries tag data, so other ValueFactory values leave the count untouched.
        // Each delivery adds into the same map rather than clearing it.
        ComponentHolder.getInstance().getObjectMetaRepository().getObjectTagging(region, bucket, objectKey).observe(this,
                new Observer<ValueFactory<Tagging>>() {
                    @Override
                    public void onChanged(ValueFactory<Tagging> taggingValueFactory) {
                        if (taggingValueFactory instanceof Wrapper) {
                            Tagging taggings = (Tagging) ((Wrapper) taggingValueFactory).getValue();
                            for (Tagging.Tag tag : taggings.tagSet.tag) {
                                tags.put(tag.key, tag.value);
                            }

                            tagItem.setRightText(CosApplication.getInstance().getString(R.string.item_count_format, tags.size()));
                        }
                    }
                });

        // Unlike tags, the header count is refreshed on every emission, showing the previous map's
        // size when the value is not a Wrapper.
        ComponentHolder.getInstance().getObjectMetaRepository().getCustomHeaders(region, bucket, objectKey)
                .observe(this, new Observer<ValueFactory<Map<String, String>>>() {
                    @Override
                    public void onChanged(ValueFactory<Map<String, String>> mapValueFactory) {
                        if (mapValueFactory instanceof Wrapper) {
                            customHeaders = ((Wrapper<Map<String, String>>) mapValueFactory).getValue();
                        }

                        headerItem.setRightText(CosApplication.getInstance().getString(R.string.item_count_format,
                                customHeaders.size()));
                    }
                });

        // Both rows open the same key-value list screen with whatever data has loaded so far; a
        // click before loading finishes shows the empty-list tip.
        tagItem.setOnClickListener(this::onTagsClick);
        headerItem.setOnClickListener(this::onHeadersClick);
    }

    private void onTagsClick(View view) {
        TrackHelper.reportFileDetailTagClick();
        openDetailList(CosApplication.getInstance().getResources().getString(R.string.object_tags_title), toListItems(tags),
                CosApplication.getInstance()
                        .getResources()
                        .getString(R.string.object_tags_empty));
    }

    private void onHeadersClick(View view) {
        TrackHelper.reportFileDetailMetaClick();
        openDetailList(CosApplication.getInstance().getResources().getString(R.string.object_headers_title), toListItems(customHeaders),
                CosApplication.getInstance()
                        .getResources()
                        .getString(R.string.object_headers_empty));
    }

    /**
     * Returning true consumes the long press, so no other long-click handling runs after the copy
     * and toast.
     */
    private void enableCopyOnLongClick(TextView target) {
        target.setOnLongClickListener(v -> {
            CosApplication.getInstance().copyToClipboard(target.getText()
                    .toString());
            CosApplication.getInstance().showToast(R.string.copied_to_clipboard);
            return true;
        });
    }

    /**
     * Packs the title, the parcelable item list and the empty-list tip under the keys title,
     * content and emptyListTip, and opens KeyValueListFragment inside FragmentContainerActivity
     * with that bundle.
     */
    private void openDetailList(String title, ArrayList<KeyValueListFragment.KeyValueItem> listItems, String emptyTip) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putParcelableArrayList("content", listItems);
        bundle.putString("emptyListTip", emptyTip);
        FragmentContainerActivity.startFragment(this, KeyValueListFragment.class, bundle);
    }

    /**
     * Converts a map into list items in the map's iteration order; a HashMap gives no defined
     * order, so rows may appear in any order. A null or empty map yields an empty list, never
     * null.
     */
    private ArrayList<KeyValueListFragment.KeyValueItem> toListItems(Map<String, String> map) {
        ArrayList<KeyValueListFragment.KeyValueItem> items = new ArrayList<>();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                items.add(new KeyValueListFragment.KeyValueItem(entry.getKey(), entry.getValue()));
            }
        }

        return items;
    }


    /**
     * Stores the object's fields only; nothing is redrawn, so it must be called before the view
     * exists for the values to appear.
     */
    public void setObjectInfo(String region, String bucket, String objectKey, String etag, String fileSize,
            String lastModified, String storageClass, String versionId, boolean hasSuffix) {
        this.region = region;
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.etag = etag;
        this.fileSize = fileSize;
        this.lastModified = lastModified;
        this.storageClass = storageClass;
        this.versionId = versionId;
        this.hasSuffix = hasSuffix;
    }


    /**
     * Drives the preview box: dispatchPreview chooses what to show from the key's extension, the
     * fallback states tag actionView with image or doc so onPreviewClick knows what to retry, and
     * the play and thumbnail views open the full viewer. Every visibility change goes through
     * setVisibleViews, which sets all eight views at once.
     */
    private static class PreviewLoader {

        private Fragment fragment;
        private Context context;
        private ConstraintLayout container;
        private TextView actionView;
        private ImageView iconView;
        private TextView statusText;
        private ImageView imageView;
        private ProgressBar loadingBar;
        private TextView keyText;
        private ImageView playIconView;
        private TextView messageText;

        /**
         * ownerText and stub are accepted but not stored; statusText and keyText receive the
         * fragment's path and name views.
         */
        PreviewLoader(Fragment fragment, Context context, ConstraintLayout container, TextView actionView,
                ImageView iconView, TextView statusText, ImageView imageView, ProgressBar loadingBar,
                TextView keyText, ImageView playIconView, TextView ownerText, TextView messageText, ViewStub stub) {
            this.fragment = fragment;
            this.context = context;
            this.container = container;
            this.actionView = actionView;
            this.iconView = iconView;
            this.statusText = statusText;
            this.imageView = imageView;
            this.loadingBar = loadingBar;
            this.keyText = keyText;
            this.playIconView = playIconView;
            this.messageText = messageText;
        }


        /**
         * Dispatches the preview by extension, then installs click handlers. typeExt is assigned
         * inside the call so the listener below can capture the same extension.
         */
        private void bind(String region, String bucket, String objectKey, String versionId, String etag,
                String lastModified) {
            PathUtils.getFileName(objectKey);
            String typeExt;
            dispatchPreview(region, bucket, objectKey, versionId, etag, lastModified,
                    typeExt = PathUtils.getExtension(objectKey));

            // Play and thumbnail clicks first look for a local copy matching the etag, then open
            // from disk or from a presigned URL.
            View.OnClickListener entryClickListener = new View.OnClickListener() {

                // Routes by extension and by whether a local copy exists. Documents always use the
                // HTML preview. With a local uri, images open in the preview activity, video and
                // playable audio in the player, anything else through FileShareUtils. Without one,
                // only video, image and audio request a presigned URL; other types do nothing.
                private void openPreview(String region, String bucket, String objectKey, String versionId,
                        String etag, String lastModifiedTime, String typeExtension, Uri uri) {
                    COSUri cosUri = new COSUri(region, bucket, objectKey, versionId, etag, null);
                    cosUri.lastModify = lastModifiedTime; //时间也得加入

                    String ext = typeExtension;
                    if (FileIconUtils.isDocumentExtension(ext)) {
                        PreviewObjectActivity.startHtmlPreview(fragment.getActivity(), cosUri);
                        return;
                    }

                    if (uri != null) {
                        if (FileIconUtils.isImageName(ext)) {
                            PreviewObjectActivity.startPreviewItem(
                                    fragment.getActivity(),
                                    cosUri,
                                    new ResourceLocation.UriLocation(
                                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                                            uri.toString()));
                        } else if (FileIconUtils.isVideoName(ext)|| FileIconUtils.isPlayableAudio(ext)){
                            openVideo(uri.toString(), cosUri);
                        } else {
                            openLocalFile(uri.getPath());
                        }
                    } else {
                        if (FileIconUtils.isVideoName(ext) || FileIconUtils.isImageName(ext)
                                || FileIconUtils.isPlayableAudio(ext)) {
                            // The observer is tied to the fragment's lifecycle, so it stops
                            // receiving once the fragment is destroyed; a null or non-Wrapper
                            // value is ignored, so a failed request opens nothing.
                            LiveData<ValueFactory<String>> blinkUrl = ComponentHolder.getInstance()
                                    .getObjectRepository().presignedDownloadUrl(region, bucket,
                                    objectKey, versionId, 0L);

                            blinkUrl.observe(fragment, new Observer<ValueFactory<String>>() {
                                @Override
                                public void onChanged(ValueFactory<String> valueFactory) {
                                    if (valueFactory == null) {
                                        return;
                                    }

                                    if (valueFactory instanceof Wrapper) {
                                        String url = ((Wrapper<String>) valueFactory).getValue();
                                        // The extension is checked again because one observer
                                        // serves video, audio and image; video and audio are
                                        // tested first, so an extension in both lists plays rather
                                        // than previews.
                                        if (FileIconUtils.isVideoName(ext)||FileIconUtils.isPlayableAudio(ext)) {
                                            openVideo(url, cosUri);
                                        } else if (FileIconUtils.isImageName(ext)) {
                                            PreviewObjectActivity.startPreviewItem(fragment.getActivity(), cosUri,
                                                    new ResourceLocation.UriLocation(
                                                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, url));

                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onClick(View v) {
                    //点击回查本地文件
                    resolveLocalUri(etag).observe(fragment, (resolvedUri) -> {
                        // resolveLocalUri returns a fresh LiveData per click that posts exactly
                        // one value, so each click opens at most one preview.
                        openPreview(region, bucket, objectKey, versionId, etag, lastModified, typeExt,
                                resolvedUri);
                    });
                }
            };

            // Play icon and thumbnail share one listener; the action button instead retries the
            // preview that the current fallback tag names.
            playIconView.setOnClickListener(entryClickListener);
            imageView.setOnClickListener(entryClickListener);
            actionView.setOnClickListener(
                    v -> onPreviewClick(region, bucket, objectKey, versionId, etag, v));
        }

        /**
         * Parameters follow the field order: action, icon, status, image, loading, key, play,
         * message. Each call sets all eight, so no earlier state leaks into the next.
         */
        private void setVisibleViews(boolean actionVisible, boolean iconVisible, boolean statusVisible,
                boolean imageVisible,
                boolean loadingVisible, boolean keyVisible, boolean playVisible, boolean messageVisible) {
            ViewUtils.setVisible(actionView, actionVisible);
            ViewUtils.setVisible(iconView, iconVisible);
            ViewUtils.setVisible(statusText, statusVisible);
            ViewUtils.setVisible(imageView, imageVisible);
            ViewUtils.setVisible(loadingBar, loadingVisible);
            ViewUtils.setVisible(keyText, keyVisible);
            ViewUtils.setVisible(playIconView, playVisible);
            ViewUtils.setVisible(messageText, messageVisible);
        }


        /**
         * With isOverrideCache true Glide uses only its cache, so an image not cached yet fails at
         * once and the listener can fall back instead of downloading. Hides every other preview
         * view before loading.
         */
        private void loadThumbnail(COSUri cosUri, boolean isOverrideCache, RequestListener<Drawable> l) {

            setVisibleViews(false, false, false, true, false, false, false, false);
            RequestBuilder<Drawable> drawable = Glide.with(context)
                    .load(cosUri);
            if (isOverrideCache) {
                drawable = drawable.onlyRetrieveFromCache(true);
            }

            // Listeners in this class return false, so Glide still applies its own handling to
            // imageView after the callback.
            drawable.listener(l)
                    .into(imageView);

        }


        /**
         * Used for extensions with no preview and when the document state is not a Wrapper: shows
         * the default icon with the path row.
         */
        private void showDefaultIcon() {
            iconView.setImageDrawable(
                    CosApplication.getInstance()
                            .getResources()
                            .getDrawable(R.drawable.ic_file_default));

            setVisibleViews(false, true, true, false, false, false, false, false);
        }

        /**
         * Runs the etag lookup on the disk executor and posts the result, so observers get it on
         * the main thread. The value is null when no uri is recorded or when the recorded file no
         * longer exists on disk.
         */
        private LiveData<Uri> resolveLocalUri(String key) {
            MutableLiveData<Uri> data = new MutableLiveData<>();
            CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
                Uri uri = FileIconUtils.findUriByEtag(key);
                if (uri != null) {
                    File file = new File(uri.getPath());
                    if (!file.exists()) {
                        uri = null;
                    }
                }

                data.postValue(uri);
            });

            return data;
        }

        /**
         * Only SUCCESS and ERROR change views; any other status keeps the loading bar that
         * onDocumentState showed.
         */
        private void onThumbnailLoaded(Resource<ResourceLocation> thumbnail) {
            if (thumbnail.status == Resource.ResourceStatus.SUCCESS) {
                setVisibleViews(false, false, false, true, false, false, false, false);

                // 保存从COS获取的缩略图信息
                imageView.setTag(thumbnail.data);

                Glide.with(context).load(thumbnail.data.getUri()).into(imageView);
            } else if (thumbnail.status == Resource.ResourceStatus.ERROR) {
                showErrorIcon();
            }
        }

        /**
         * The action button's tag, set by showImageFallback or showDocFallback, selects the retry:
         * image does a full Glide load, doc launches the request list with docPreview. Any other
         * tag, including none, only reports the click.
         */
        private void onPreviewClick(String region, String bucket, String objectKey, String versionId,
                String etag, View anchor) {
            TrackHelper.reportFileDetailPreviewClick();

            if ("image".equals(anchor.getTag())) {
                showImagePreview(new COSUri(region, bucket, objectKey, versionId, etag, null));
            } else {
                if ("doc".equals(anchor.getTag())) {
                    RequestListFragment.RequestLauncher.launch(fragment, region, bucket, "docPreview");
                }
            }
        }

        /**
         * Only the OPENED state starts page fetching; any other state shows the document fallback,
         * and a non-Wrapper value shows the default icon.
         */
        private void onDocumentState(String region, String bucket, String objectKey, String versionId, String etag, ValueFactory<TransferTask> v) {
            if (v instanceof Wrapper) {
                TransferTask st = ((Wrapper<TransferTask>) v).getValue();
                if (st.getState() == TransferTask.TransferState.OPENED) {
                    showLoading();
                    openDocumentPreview(region, bucket, objectKey, versionId, etag);
                } else {
                    showDocFallback();
                }
            } else {
                showDefaultIcon();
            }
        }

        private void showLoading() {
            setVisibleViews(false, false, false, false, true, false, false, false);
        }

        /**
         * Shows the document icon, the message built from entry 1 of preview_file_types, and the
         * action button tagged doc so the next click opens the request list.
         */
        private void showDocFallback() {
            iconView.setImageDrawable(
                    CosApplication.getInstance()
                            .getResources()
                            .getDrawable(R.drawable.ic_file_doc));

            setVisibleViews(true, true, false, false, false, false, false,
                    true);

            messageText.setText(
                    fragment.getString(R.string.preview_unavailable_format,
                            fragment.getResources()
                                    .getStringArray(R.array.preview_file_types)[1]));

            actionView.setTag("doc");
        }

        /**
         * Same layout as the document fallback but with entry 0 of preview_file_types and the
         * image tag, so the action button retries a full image load.
         */
        private void showImageFallback() {
            iconView.setImageDrawable(
                    CosApplication.getInstance()
                            .getResources()
                            .getDrawable(R.drawable.ic_file_image));
            setVisibleViews(true, true, false, false, false, false, false,
                    true);
            messageText.setText(
                    fragment.getString(R.string.preview_unavailable_format,
                            fragment.getResources()
                                    .getStringArray(R.array.preview_file_types)[0]));
            actionView.setTag("image");
        }

        private void openLocalFile(String path) {
            FileShareUtils.openFile(context, path);
        }

        /**
         * The player receives the URL, local or presigned, as intent data and the COSUri as the
         * cosUri extra. It uses the fragment's context, which is null once the fragment is
         * detached.
         */
        private void openVideo(String url, COSUri cosUri) {
            Intent intent = new Intent(fragment.getContext(), BrowserPlayerActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("cosUri", cosUri);
            fragment.getContext().startActivity(intent);
        }

        /**
         * Asks the resource repository for page 1 of the document as a ResourceLocation and
         * renders it through onThumbnailLoaded, which loads that location's uri with Glide.
         */
        private void openDocumentPreview(String region, String bucket, String objectKey, String versionId, String etag) {
            LiveData<Resource<ResourceLocation>> thumbnail = AppComponentHolder.get()
                    .getResourceRepository()
                    .fetchPage(new COSUri(region,
                            bucket, objectKey, versionId, etag,
                            null), 1);
            thumbnail.observe(fragment, res -> onThumbnailLoaded(res));

        }

        /**
         * The error state shows the default icon with the name row, whereas showDefaultIcon pairs
         * it with the path row.
         */
        private void showErrorIcon() {
            iconView.setImageDrawable(
                    CosApplication.getInstance().getResources().getDrawable(R.drawable.ic_file_default)
            );

            setVisibleViews(false, true, false, false, false, true, false,
                    false);
        }

        /**
         * A full load that may use the network, run after a cache-only miss when image preview is
         * enabled or when the image action button is clicked; failure shows the error icon.
         */
        private void showImagePreview(COSUri uri) {
            showLoading();
            loadThumbnail(uri, false, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                        boolean isFirstResource) {
                    showErrorIcon();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                        Target<Drawable> target, DataSource dataSource,
                        boolean isFirstResource) {
                    return false;
                }
            });
        }

        /**
         * Video and audio get no inline preview; the whole box is hidden and the argument is not
         * read.
         */
        private void hideContainer(COSUri cosUri) {
            ViewUtils.setVisible(container, false);
        }

        /**
         * Extension checks run in this order: image, document, video, audio, else default icon.
         * Image tries the cache first; document depends on region support and the bucket's preview
         * state, and a region missing from RegionsManager or marked disableDocPreview leaves the
         * box as laid out.
         */
        private void dispatchPreview(
                String region, String bucket, String objectKey, String versionId, String etag,
                String lastModifiedTime, String typeExtension) {
            final COSUri cosUri;
            final String ext = typeExtension;
            if (FileIconUtils.isImageName(ext)) {
                cosUri = new COSUri(region, bucket, objectKey, versionId, etag, null);
                loadThumbnail(cosUri, true, new RequestListener<Drawable>() {

                    private void showPreview(COSUri cosUri) {
                        PreviewLoader.this.showImagePreview(cosUri);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                            boolean isFirstResource) {
                        // Reload without the first load's option, or show the image placeholder
                        if (ComponentHolder.getInstance()
                                .getConfig()
                                .isImagePreview()) {
                            // Posting to the main thread runs the full reload after this failure
                            // callback returns, rather than starting a new Glide request from
                            // inside it.
                            CosApplication.getInstance()
                                    .getExecutors()
                                    .mainThread()
                                    .execute(() -> {
                                        showPreview(cosUri);
                                    });
                        } else {
                            // With image preview disabled in config the cache miss ends here, and
                            // the image fallback offers a manual load through the action button.
                            showImageFallback();
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource,
                            boolean isFirstResource) {
                        return false;
                    }
                });

            } else if (FileIconUtils.isDocumentExtension(ext)) {
                Region regionInfo = RegionsManager.getInstance().getRegionByName(region);
                if (regionInfo != null) {
                    if (!regionInfo.disableDocPreview) {
                        // The state LiveData is observed with the fragment as owner, so each
                        // emission reruns onDocumentState and can move the box from loading to
                        // preview or fallback.
                        ComponentHolder.getInstance()
                                .getObjectRepository()
                                .getDocumentPreviewState(region, bucket)
                                .observe(fragment, (v) -> onDocumentState(region, bucket, objectKey, versionId, etag, v));
                    }
                }
            } else if (FileIconUtils.isVideoName(ext)) {
                cosUri = new COSUri(region, bucket, objectKey, versionId, etag, null);
                hideContainer(cosUri);
            } else if (FileIconUtils.isPlayableAudio(ext)) {
                hideContainer(null);
            } else {
                showDefaultIcon();
            }
        }

    }

    /**
     * Fetches the object's server-side encryption value once, only when region is non-empty, and
     * writes a localized label into the given text view.
     */
    private static class EncryptionStatus {

        private Fragment fragment;
        private TextView statusText;
        private String region;
        private String bucket;
        private String objectKey;

        EncryptionStatus(Fragment fragment, String region, String bucket, String objectKey,
                TextView statusText) {
            this.fragment = fragment;
            this.statusText = statusText;
            this.region = region;
            this.bucket = bucket;
            this.objectKey = objectKey;

            if (!TextUtils.isEmpty(this.region)) {
                loadEncryption();
            }
        }


        /**
         * Case-insensitive: yes and YES map to encryption_enabled, no to encryption_disabled, and
         * any other value is shown unchanged.
         */
        private String toEncryptionLabel(String v) {
            if (v.toLowerCase().equals("yes")) {
                return CosApplication.getInstance()
                        .getResources()
                        .getString(R.string.encryption_enabled);
            }

            if (v.toLowerCase().equals("no")) {
                return CosApplication.getInstance()
                        .getResources()
                        .getString(R.string.encryption_disabled);
            }

            return v;
        }

        /**
         * Non-Wrapper values are ignored, so the text keeps its layout default until a real value
         * arrives.
         */
        private void loadEncryption() {
            ComponentHolder.getInstance().getObjectRepository().headServerEncryption(region, bucket, objectKey).observe(fragment,
                    new Observer<ValueFactory<String>>() {
                        @Override
                        public void onChanged(ValueFactory<String> v) {
                            if (v instanceof Wrapper) {
                                String enc = ((Wrapper<String>) v).getValue();
                                statusText.setText(toEncryptionLabel(enc));
                            }
                        }
                    });
        }
    }

    /**
     * Manages the URL section: which host type is used (default COS, default CDN, custom origin or
     * custom CDN), which custom host, and how long a copied link lasts. The constructor builds
     * three pickers and restores the bucket's preferred domain; loadBucketDomains adds host types
     * as the bucket reports them; checkPublicAccess decides between a permanent and a presigned
     * link; replaceHost swaps the COS host in generated URLs for the selected one.
     */
    private static class DomainSettings {

        /**
         * Maps each validity label to seconds; insertion order gives the picker its order from one
         * hour to thirty days.
         */
        private final Map<String, Long> validityOptions = new LinkedHashMap<>();
        /**
         * Host type labels offered by typeChooser, kept unique by addDomainLabel; defaultLabel
         * goes in first and the others follow as domain responses arrive.
         */
        private final List<String> domainTypeOptions = new LinkedList<>();
        /**
         * Hosts for the custom picker, replaced by applySelectedDomainType with either origin rule
         * names or custom CDN domains.
         */
        private final List<String> customDomainOptions = new LinkedList<>();

        private WheelPickerDialog typeChooser;
        private WheelPickerDialog durationChooser;
        private WheelPickerDialog customDomainChooser;
        /**
         * Current validity label: a key of validityOptions, or the duration_permanent text for
         * public objects. onAccessUrlClick looks it up and reports it on copy.
         */
        private String domainChoice;
        /**
         * Always one of the four label fields; compared with equals throughout to choose the URL
         * builder and host swap.
         */
        private String selectedDomain;
        /**
         * Host used when selectedDomain is a custom type; null until restored from bucket config
         * or picked.
         */
        private String selectedDomainValue;
        private Fragment fragment;
        private ProgressBar progressBar;
        private TextView statusText;
        private TextView domainUrlText;
        private TextView selectedTypeText;
        private View domainTypeRow;
        private TextView domainValueText;
        private String region;
        private String bucket;
        private String objectKey;
        /**
         * True only when the object is not public and the current account signed in with AK_SKEY;
         * gates the duration picker and the arrow on the status text.
         */
        private boolean useAkSk;
        private String versionId;
        /**
         * Non-empty origin rule names from the last successful domain response that had any; null
         * until then.
         */
        private List<String> domainRuleNames;
        /**
         * CDN hosts other than the bucket's default CDN host; null until a response lists at least
         * one.
         */
        private List<String> cdnDomains;
        private Resources resources;


        private final String defaultLabel;
        private final String cdnLabel;

        private final String customDomainLabel;


        private final String customSourceLabel;

        /**
         * View mapping: accessUrlText shows the selected type, domainUrlText the built URL,
         * statusTextView the validity, typeRow the custom host row, and domainValueText the custom
         * host inside it.
         */
        DomainSettings(Context context, Fragment fragment, TextView accessUrlText,
                TextView domainUrlText, ProgressBar progressBar, TextView statusTextView,
                View accessUrlButton, View durationText, View typeRow, TextView domainValueText,
                String region, String bucket, String objectKey, String versionId) {
            this.fragment = fragment;
            this.progressBar = progressBar;
            this.statusText = statusTextView;
            this.domainUrlText = domainUrlText;
            this.selectedTypeText = accessUrlText;
            this.domainTypeRow = typeRow;
            this.domainValueText = domainValueText;
            this.region = region;
            this.bucket = bucket;
            this.objectKey = objectKey;
            this.versionId = versionId;

            resources = CosApplication.getInstance()
                    .getResources();
            typeChooser = new WheelPickerDialog();

            defaultLabel = resources.getString(R.string.domain_default);
            cdnLabel = resources.getString(R.string.domain_default_cdn);
            customDomainLabel = resources.getString(R.string.domain_custom_origin);
            customSourceLabel = resources.getString(R.string.domain_custom_cdn);

            // Default until bucket config below says otherwise; a missing config or another stored
            // type keeps this label.
            selectedDomain = defaultLabel;

            typeChooser.setItems(domainTypeOptions);
            // Confirming a type picks its first known host for custom types before the URL is
            // rebuilt, so applySelectedDomainType must run before refreshDomainView.
            typeChooser.setCallback(new WheelPickerDialog.PickerCallback() {
                @Override
                public void onConfirm(String selectedItem) {
                    selectedDomain = selectedItem;
                    applySelectedDomainType();
                    refreshDomainView();
                    TrackHelper.reportFileDetailDomainClick();
                }

                @Override
                public void onCancel() {
                }
            });

            fillDurations(context);
            durationChooser = new WheelPickerDialog();
            durationChooser.setItems(new LinkedList<>(validityOptions.keySet()));
            // A null selection is ignored; otherwise the label becomes domainChoice and is shown
            // without a progress bar.
            durationChooser.setCallback(new WheelPickerDialog.PickerCallback() {
                @Override
                public void onConfirm(String selectedItem) {
                    if (selectedItem != null) {
                        domainChoice = selectedItem;
                        showStatusAsync(false, selectedItem);
                        TrackHelper.reportFileDetailEffectiveTimeClick();
                    }
                }

                @Override
                public void onCancel() {
                }
            });

            customDomainChooser = new WheelPickerDialog();
            customDomainChooser.setItems(customDomainOptions);
            customDomainChooser.setCallback(new WheelPickerDialog.PickerCallback() {
                @Override
                public void onConfirm(String selectedItem) {
                    selectedDomainValue = selectedItem;
                    refreshDomainView();
                    TrackHelper.reportFileDetailDomainClick();
                }

                @Override
                public void onCancel() {
                }
            });

            accessUrlButton.setOnClickListener(v -> onAccessUrlClick(
                    progressBar, context, statusTextView, region, bucket, objectKey, versionId, v));
            statusTextView.setOnClickListener(this::onDurationClick);
            accessUrlText.setOnClickListener(this::onDomainTypeClick);

            // Restores the bucket's saved download domain type; for the two custom types the saved
            // host becomes selectedDomainValue directly, even before that type's label has been
            // added to the picker.
            BucketConfigEntity cfg =
                    ComponentHolder.getInstance()
                            .getBucketConfigDao()
                            .findByBucket(bucket);
            if (cfg != null) {
                DomainType type = cfg.preferDownloadDomainType;
                if (type == DomainType.DEFAULT_CDN) {
                    selectedDomain = cdnLabel;
                } else if (type == DomainType.CUSTOM_CDN) {
                    selectedDomain = customSourceLabel;
                    selectedDomainValue = cfg.preferDownloadDomain;
                } else if (type == DomainType.CUSTOM_SOURCE) {
                    selectedDomain = customDomainLabel;
                    selectedDomainValue = cfg.preferDownloadDomain;
                }
            }

            domainValueText.setOnClickListener(this::onCustomDomainClick);


            // Starts false so the duration picker stays closed until checkPublicAccess finds a
            // private object and an AK_SKEY account.
            useAkSk = false;

            // Draws the URL for the restored type first, then starts fetching the domains that
            // extend the type picker.
            refreshDomainView();
            loadBucketDomains();
        }

        /**
         * Values are seconds at 3600 per hour, so 3 days is 3600 × 24 × 3 = 259200 and 30 days is
         * 2592000.
         */
        private void fillDurations(Context context) {
            validityOptions.put(resources.getString(R.string.duration_1_hour), 3600L);
            validityOptions.put(resources.getString(R.string.duration_3_hours), 3600L * 3);
            validityOptions.put(resources.getString(R.string.duration_12_hours), 3600L * 12);
            validityOptions.put(resources.getString(R.string.duration_1_day), 3600L * 24);
            validityOptions.put(resources.getString(R.string.duration_3_days), 3600L * 24 * 3);
            validityOptions.put(resources.getString(R.string.duration_10_days), 3600L * 24 * 10);
            validityOptions.put(resources.getString(R.string.duration_30_days), 3600L * 24 * 30);
        }

        /**
         * True only for a current account of type AK_SKEY; an AccountException while reading the
         * account yields false.
         */
        private boolean hasAkSkCredential() {
            try {
                if (LoginComponentHolder.get()
                        .getAccountManager()
                        .getCurrentAccount().type == LoginType.AK_SKEY) {
                    return true;
                }
                return false;
            } catch (AccountException e) {
                return false;
            }
        }


        /**
         * While the public check runs the progress bar is visible and the click only shows a wait
         * message. After it, a permanent status copies the plain access URL; any other status
         * looks up the seconds for domainChoice and requests a presigned URL, returning silently
         * for an unknown label.
         */
        private void onAccessUrlClick(ProgressBar progressBar, Context context, TextView statusTextView,
                String region, String bucket, String key, String versionId, View v) {

            if (progressBar.getVisibility() == View.VISIBLE) {
                MessageUtils.showMessage(context,
                        resources.getString(R.string.loading_please_wait), Toast.LENGTH_SHORT);
            } else {

                TrackHelper.reportFileDetailCopyUrlClick();
                // The decision reads the text in the status view, which updateStatus sets to
                // duration_permanent when the object is public or domainChoice is null.
                if (statusTextView.getText()
                        .toString()
                        .equals(resources.getString(R.string.duration_permanent))) {
                    CosApplication.getInstance()
                            .copyToClipboard(replaceHost(ComponentHolder.getInstance()
                                    .getObjectRepository()
                                    .accessUrl(region,
                                            bucket, key, versionId)));
                    CosApplication.getInstance()
                            .showToastText(resources.getString(R.string.url_copied));
                    TrackHelper.reportFileDetailUrlCopied(domainChoice);
                } else {
                    Long valid = validityOptions.get(domainChoice);
                    if (valid == null) {
                        return;
                    }

                    LiveData<ValueFactory<String>> urlData = ComponentHolder
                            .getInstance()
                            .getObjectRepository()
                            .presignedDownloadUrl(region, bucket, key, versionId, valid);
                    // observeForever is used because the result may arrive after the click handler
                    // returns; the observer removes itself on the first value, so only that value
                    // is handled, and a first value that is neither Wrapper nor StringValue
                    // produces no toast.
                    urlData.observeForever(new Observer<ValueFactory<String>>() {
                        @Override
                        public void onChanged(ValueFactory<String> vf) {
                            urlData.removeObserver(this);
                            if (vf instanceof Wrapper) {
                                String url = ((Wrapper<String>) vf).getValue();
                                CosApplication.getInstance()
                                        .copyToClipboard(replaceHost(url));
                                // The shown expiry is now plus the validity in milliseconds; for
                                // one hour that is now + 3600 × 1000 = now + 3,600,000 ms.
                                long expiredTime = System.currentTimeMillis() + valid.longValue() * 1000L;
                                CosApplication.getInstance()
                                        .showToastText(resources.getString(R.string.url_copied_with_expiry,
                                                DateUtils.formatDateTime(expiredTime)));
                                TrackHelper.reportFileDetailUrlCopied(domainChoice);
                            } else if (vf instanceof StringValue) {
                                CosApplication.getInstance()
                                        .showToastText(resources.getString(R.string.url_generate_failed));
                            }
                        }
                    });
                }
            }
        }

        private void onDurationClick(View v) {
            showDurationDialog();
        }

        private void onDomainTypeClick(View v) {
            showTypeChooser();
            TrackHelper.reportFileDetailOperation(DomainOption.CHECK_DOMAIN);
        }

        private void onCustomDomainClick(View v) {
            showCustomDomainChooser();
        }

        /**
         * A true flag shows only the bar; false shows the text, using duration_permanent when
         * duration is null, with a down arrow only when useAkSk allows changing the duration.
         */
        private void updateStatus(boolean showProgress, String duration) {
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(
                        duration == null ? resources.getString(R.string.duration_permanent) : duration);
                statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, useAkSk ? R.drawable.ic_arrow_down : 0, 0);
            }
        }

        /**
         * Posts to the main thread so it can be called from any callback or thread.
         */
        private void showStatusAsync(boolean showProgress, String duration) {
            CosApplication.getInstance()
                    .getExecutors()
                    .mainThread()
                    .execute(() -> updateStatus(showProgress, duration));
        }

        /**
         * Null yields an empty string. For the default CDN type the first occurrence of the COS
         * host is replaced by the bucket's CDN host; for custom types by selectedDomainValue; the
         * default type returns the URL unchanged. E.g. bucket demo in region r1 turns
         * demo.cos.r1.myqcloud.com into demo.file.myqcloud.com.
         */
        private String replaceHost(String url) {
            if (url == null) {
                return "";
            }

            final String defaultHost = buildCosHost(region, bucket);
            if (selectedDomain.equals(cdnLabel)) {
                String cdn = buildDefaultHost(bucket);
                return url.replaceFirst(defaultHost, cdn);
            }

            if (selectedDomain.equals(customDomainLabel) || selectedDomain.equals(customSourceLabel)) {
                return url.replaceFirst(defaultHost, selectedDomainValue);
            }


            return url;

        }




        private void showCustomDomainChooser() {
            showDialog("choose_custom_domain", customDomainChooser);
        }

        /**
         * Each picker is shown under its own tag through DialogFragmentUtils with the fragment's
         * manager.
         */
        private void showDialog(String tag, WheelPickerDialog dialog) {
            DialogFragmentUtils.show(fragment.getFragmentManager(),
                    tag, dialog);
        }

        //只显示选择列表
        private void showTypeChooser() {
            showDialog("choose_domain_type", typeChooser);
        }

        /**
         * Opens only when useAkSk is true; the lookup by tag keeps a second copy from showing on
         * repeated taps, and a detached fragment with no manager shows nothing.
         */
        private void showDurationDialog() {
            if (!useAkSk) {
                return;
            }

            FragmentManager manager = fragment.getFragmentManager();
            if (manager != null) {
                Fragment picker =
                        manager.findFragmentByTag("choose_valid_duration");
                if (picker == null) {
                    durationChooser.show(manager, "choose_valid_duration");
                }
            }
        }

        /**
         * Keeps labels unique and in first-added order, so repeated domain responses do not
         * duplicate picker rows.
         */
        private void addDomainLabel(String label) {
            if (!domainTypeOptions.contains(label)) {
                domainTypeOptions.add(label);
            }
        }

        /**
         * The key is path-encoded by cosPathEncode; if that throws, the raw key is used so a URL
         * is still shown.
         */
        private String buildUrl(String host, String key) {
            try {
                return String.format("https://%s/%s", host, URLEncodeUtils.cosPathEncode(key));
            } catch (CosXmlClientException e) {
                e.printStackTrace();
                return String.format("https://%s/%s", host, key);
            }
        }

        /**
         * Default CDN host for a bucket, also used to spot that host inside the CDN domain list.
         */
        private String buildDefaultHost(String bucket) {
            return String.format("%s.file.myqcloud.com", bucket);
        }

        private String buildDomainUrl(String bucket, String pathKey) {
            String defaultDomain = buildDefaultHost(bucket);
            return buildUrl(defaultDomain, pathKey);
        }

        /**
         * COS origin host, the string replaceHost searches for in repository-generated URLs.
         */
        private String buildCosHost(String region, String bucket) {
            return String.format("%s.cos.%s.myqcloud.com", bucket, region);
        }

        private String buildCosUrl(String region, String bucket, String pathKey) {
            String host = buildCosHost(region, bucket);
            return buildUrl(host, pathKey);
        }

        /**
         * Shows the progress bar until the public-read result arrives. A Wrapper holding true
         * makes the link permanent; any other value, including false or a non-Wrapper state, sets
         * one hour and enables the picker for AK_SKEY accounts. Every emission reapplies this, so
         * the last value wins.
         */
        private void checkPublicAccess() {
            showStatusAsync(true, domainChoice);
            // 未开启 COS 对象的公有读私有写，则使用 AKSK 签名
            LiveData<ValueFactory<Boolean>> value =
                    ComponentHolder.getInstance()
                            .getObjectRepository()
                            .isObjectPublicDownload(region, bucket, objectKey, versionId);
            value.observe(fragment, new Observer<ValueFactory<Boolean>>() {
                @Override
                public void onChanged(ValueFactory<Boolean> v) {
                    if (v instanceof Wrapper && ((Wrapper<Boolean>) v).getValue()) {
                        domainChoice = resources.getString(R.string.duration_permanent);
                        showStatusAsync(false, domainChoice);
                    } else {
                        domainChoice = resources.getString(R.string.duration_1_hour);
                        useAkSk = hasAkSkCredential();
                        showStatusAsync(false, domainChoice);
                    }
                }
            });
        }

        /**
         * Switching to a custom type selects the first host of that type and loads all of them
         * into the custom picker; if that list is null or empty the previous value and options
         * stay.
         */
        void applySelectedDomainType() {
            if (selectedDomain.equals(customDomainLabel) && domainRuleNames != null &&
                    !domainRuleNames.isEmpty()) {
                selectedDomainValue = domainRuleNames.get(0);
                customDomainOptions.clear();
                customDomainOptions.addAll(domainRuleNames);
            }

            if (selectedDomain.equals(customSourceLabel) && cdnDomains != null && !cdnDomains.isEmpty()) {
                selectedDomainValue = cdnDomains.get(0);
                customDomainOptions.clear();
                customDomainOptions.addAll(cdnDomains);
            }
        }

        /**
         * Builds the shown URL for the current type: COS host for default, bucket CDN host for
         * default CDN, selectedDomainValue for either custom type, which also fills the host text.
         * The custom host row is visible only for the two custom types; an unmatched label leaves
         * the URL empty.
         */
        void refreshDomainView() {
            String urlText = "";
            selectedTypeText.setText(selectedDomain);
            if (selectedDomain.equals(defaultLabel)) {
                urlText = buildCosUrl(region, bucket, objectKey);
            } else if (selectedDomain.equals(cdnLabel)) {
                urlText = buildDomainUrl(bucket, objectKey);
            } else if (selectedDomain.equals(customDomainLabel) ||
                    selectedDomain.equals(customSourceLabel)) {
                urlText = buildUrl(selectedDomainValue, objectKey);
                domainValueText.setText(selectedDomainValue);
            }
            ViewUtils.setVisible(domainTypeRow, selectedDomain.equals(customDomainLabel) ||
                    selectedDomain.equals(customSourceLabel));
            domainUrlText.setText(urlText);
        }

        /**
         * Overwrites the location fields and runs the public check; the constructor does not run
         * that check, so this call is what fills the validity status.
         */
        void bindObject(String region, String bucket, String objectKey) {
            this.region = region;
            this.bucket = bucket;
            this.objectKey = objectKey;
            checkPublicAccess();
        }

        /**
         * Adds defaultLabel at once, then fetches origin domain rules and CDN domains in parallel;
         * each successful response may add its labels, in whichever order the responses arrive.
         */
        void loadBucketDomains() {
            addDomainLabel(defaultLabel);

            LiveData<Resource<GetBucketDomainResult>> data = AppComponentHolder.get()
                    .getResourceRepository()
                    .getBucketDomains(this.region, this.bucket, false);

            data.observe(fragment, new Observer<Resource<GetBucketDomainResult>>() {
                @Override
                public void onChanged(Resource<GetBucketDomainResult> res) {
                    // Only a successful, non-null result is used; rules with empty names are
                    // skipped, and the custom origin label appears only when at least one name
                    // remains.
                    if (res != null && res.status == Resource.ResourceStatus.SUCCESS && res.data != null) {
                        List<String> names = new LinkedList<>();
                        for (DomainConfiguration.DomainRule rule : res.data.domainConfiguration.domainRules) {
                            if (!TextUtils.isEmpty(rule.name)) {
                                names.add(rule.name);
                            }
                        }

                        if (!names.isEmpty()) {
                            addDomainLabel(customDomainLabel);
                            domainRuleNames = names;
                        }
                    }
                }
            });


            //cdn
            LiveData<Resource<GetBucketCDNDomainsResult>> cdnData = AppComponentHolder.get()
                    .getResourceRepository()
                    .getBucketCdnDomains(region, bucket, false);

            cdnData.observe(fragment, new Observer<Resource<GetBucketCDNDomainsResult>>() {

                @Override
                public void onChanged(Resource<GetBucketCDNDomainsResult> res) {
                    // Empty entries are skipped; the bucket's default CDN host enables the CDN
                    // label and every other host is collected as a custom CDN. E.g. a list with
                    // the default host, one other host and an empty string adds both labels and
                    // stores a one-element custom list.
                    if (res != null && res.status == Resource.ResourceStatus.SUCCESS && res.data != null &&
                            res.data.getDomains() != null) {
                        List<String> names = new LinkedList<>();
                        boolean findDefault = false;
                        String defaultCdn = buildDefaultHost(bucket);
                        for (String domain : res.data.getDomains()) {
                            if (TextUtils.isEmpty(domain)) {
                                continue;
                            }

                            if (defaultCdn.equals(domain)) {
                                findDefault = true;
                            } else {
                                names.add(domain);
                            }
                        }

                        if (findDefault) {
                            addDomainLabel(cdnLabel);
                        }

                        if (!names.isEmpty()) {
                            addDomainLabel(customSourceLabel);
                            cdnDomains = names;
                        }

                    }
                }
            });
        }
    }
}

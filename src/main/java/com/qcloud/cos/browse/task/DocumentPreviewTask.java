/*
 * Runnable that produces one page image of a document object for preview. Pages are cached in a
 * folder named after the object key, under the external cache's preview directory. run first
 * rejects keys whose folder would resolve outside that directory. It then serves the page from
 * disk when an info file with a matching etag records a page count. Otherwise it posts loading and
 * asks the preview API to render the page into that folder. After a render with no valid cached
 * count, onPreviewResult writes the total page count and etag to the info file, so later pages can
 * be served from cache.
 */
package com.qcloud.cos.browse.task;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.FileUtils;
import com.qcloud.cos.browse.resource.filter.ResourceLocation;
import com.tencent.cos.xml.model.ci.PreviewDocumentResult;

import app.bucket.ComponentHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentPreviewTask implements Runnable {

    private COSUri cosUri;

    private int pageIndex;

    private MutableLiveData<Resource<ResourceLocation>> resultLiveData;

    private String cacheDir;

    private File previewRoot;

    public DocumentPreviewTask(COSUri cosUri, int pageIndex) {
        this.cosUri = cosUri;
        this.pageIndex = pageIndex;
        resultLiveData = new MutableLiveData<>();
        previewRoot = new File(CosApplication.getInstance().getContext().getExternalCacheDir(), "preview");
        // The raw key is appended to the path, so a key with ".." segments could point outside
        // previewRoot; run checks this before touching any file.
        cacheDir = new File(CosApplication.getInstance().getContext().getExternalCacheDir(),
                "preview/" + cosUri.key).getPath();
    }

    /**
     * Compares canonical paths so ".." segments and symlinks are resolved. The separator suffix
     * stops a sibling folder such as "preview2" from matching "preview", and an IOException counts
     * as outside.
     */
    private boolean isCacheDirInPreviewRoot() {
        try {
            String root = previewRoot.getCanonicalPath();
            String dir = new File(cacheDir).getCanonicalPath();
            return dir.equals(root) || dir.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * count is the cached page count read before the request; it is below 1 when no valid info
     * file exists, and only then is the info file written. Example: count -1 with a total of 12
     * pages writes 12.
     */
    private void onPreviewResult(int count, ValueFactory<?> valueFactory) {
        ResourceLocation resourceLocation;
        if (valueFactory instanceof Wrapper<?>) {
            PreviewDocumentResult result = (PreviewDocumentResult) ((Wrapper<?>) valueFactory).getValue();
            if (count < 1 && result.getTotalPage() > 0) {
                writeCachedPageCount(result.getTotalPage());
            }
            resourceLocation = new ResourceLocation.UriLocation(result.getTotalPage(), new File(result.getPreviewFilePath()));
            resultLiveData.postValue(Resource.success(resourceLocation));
            return;
        }

        // An error message becomes an error resource; any other value kind posts nothing, so
        // observers stay at loading.
        if (valueFactory instanceof StringValue) {
            resultLiveData.postValue(Resource.error(((StringValue) valueFactory).getValue(), null));
        }
    }

    /**
     * Returns -1 when the folder or info file is missing, the file cannot be read or parsed, or
     * the stored etag differs from the object's. On an etag match it returns the stored count, or
     * 0 if none is stored. The etag check stops a changed object from reusing old pages.
     */
    private int readCachedPageCount() {
        File cacheDirFile = new File(cacheDir);
        if (cacheDirFile.exists()) {
            File infoFile = new File(cacheDir, "info");
            if (infoFile.exists()) {
                try {
                    String content = FileUtils.readString(new FileInputStream(infoFile));
                    JSONObject jsonObject = new JSONObject(content);
                    String fileEtag = jsonObject.optString("etag");
                    if (fileEtag.equals(cosUri.etag)) {
                        return jsonObject.optInt("count", 0);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return -1;
    }

    /**
     * A failed write is only printed, and the next preview simply misses the cache.
     */
    private void writeCachedPageCount(int count) {
        File infoFile = new File(cacheDir, "info");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("etag", cosUri.etag);
            jsonObject.put("count", count);
            FileUtils.writeString(infoFile, jsonObject.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isPreviewSupported() {
        return true;
    }

    private boolean isPreviewPending() {
        return false;
    }

    public LiveData<Resource<ResourceLocation>> getResult() {
        return resultLiveData;
    }

    @Override
    public void run() {
        if (!isCacheDirInPreviewRoot()) {
            resultLiveData.postValue(Resource.error("invalid object key for preview", null));
            return;
        }

        if (!isPreviewSupported()) {
            if (isPreviewPending()) {
                resultLiveData.postValue(Resource.loading(null));
                return;
            }

            resultLiveData.postValue(Resource.error("object format is not supported for preview", null));
            return;
        }

        // Pages are cached as pageIndex plus ".jpg"; for example, pageIndex 3 reads or requests
        // "3.jpg" in the object's folder.
        File pageFile = new File(cacheDir, pageIndex + ".jpg");
        int count = readCachedPageCount();
        // A cache hit needs both a positive count with a matching etag and the page file itself;
        // otherwise the page is fetched again.
        if (count > 0 && pageFile.exists()) {
            LogHelper.debug("PreviewObject", "hit cache: " + pageFile);
            ResourceLocation rc = new ResourceLocation.UriLocation(count, new File(pageFile.getPath()));
            resultLiveData.postValue(Resource.success(rc));
            return;
        }

        resultLiveData.postValue(Resource.loading(null));
        ApiService apiService = ComponentHolder.getInstance().getApiService();
        LiveData<? extends ValueFactory<?>> previewResult =
                apiService.previewDocument(cosUri.region, cosUri.bucket, cosUri.key, cacheDir,
                        pageFile.getName(), pageIndex);
        // count is captured here so onPreviewResult knows whether the info file still needs
        // writing.
        previewResult.observeForever(valueFactory -> onPreviewResult(count, valueFactory));
    }
}

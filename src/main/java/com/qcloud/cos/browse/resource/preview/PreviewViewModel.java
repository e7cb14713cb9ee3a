/*
 * Keeps the per-page load state for the preview screen and fetches pages, links, deletions and
 * downloads through the repository and file service. It works in one of two modes: a single
 * multi-page file whose pages are fetched by 1-based page number, or a list of URIs each
 * downloaded to a local file as one page. loadPages or loadUriList must run first, since they set
 * the mode fields and create pagesLiveData; loadPage then fills entries of the shared pages list
 * in place and reposts that same list instance after each result.
 */
package com.qcloud.cos.browse.resource.preview;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;
import com.qcloud.cos.browse.resource.filter.ResourceLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewViewModel extends ViewModel {

  private COSUri currentUri;
  /**
   * Entries are SUCCESS, ERROR or INIT; only INIT marks a page that loadPage will still fetch.
   */
  private List<Resource<ResourceLocation>> pages = new ArrayList<>();
  private MutableLiveData<List<Resource<ResourceLocation>>> pagesLiveData;
  private int pageCount;
  /**
   * Non-null only in list mode; when it covers the index, loadPage downloads that URI instead of
   * fetching a file page.
   */
  private List<COSUri> uriList;

  private ObjectRepository repository = AppComponentHolder.get().repository();

  private void initPages(ResourceLocation firstItem, int count) {
    pageCount = count;
    // Example: count 4 gives [success(firstItem), init, init, init] and pageCount 4; a count of 0
    // or less gives an empty list.
    pages = new ArrayList<>(count);
    for (int i = 0; i < count; ++i) {
      if (i == 0) {  // 初始加载第一页
        pages.add(Resource.success(firstItem));
      } else {
        pages.add(Resource.init(null));
      }
    }
  }

  private void onPageLoaded(int index, Resource<ResourceLocation> page) {
    if (page.status == Resource.ResourceStatus.SUCCESS) {
      // A successful first page rebuilds the whole list, using its type field as the page count;
      // type 6 yields six entries with only the first loaded.
      if (index == 0) {
        initPages(page.data, page.data.type);
      } else {
        pages.set(index, page);
      }
    } else {
      // Failures are written only into a non-empty list; a failed first fetch leaves the list
      // empty, and the empty list is still posted.
      if (pages.size() > 0) {
        pages.set(index, page);
      }
    }
    if (pagesLiveData != null) {
      // Reposts the same list instance, so observers read its current contents.
      pagesLiveData.postValue(pages);
    }
  }

  public LiveData<Resource<String>> getDownloadUrl(COSUri item) {
    return repository.getPreSignedUrl(item.region, item.bucket, item.key, item.versionId);
  }

  public LiveData<Resource<Boolean>> deleteObject(COSUri item) {
    return repository.deleteObject(item.region, item.bucket, item.key, item.versionId);
  }

  public void downloadObject(COSUri uri) {
    CosObject object = new CosObject(uri.region, uri.bucket, uri.key, uri.lastModify, uri.size, uri.storageClass, uri.etag, null);
    repository.downloadEntity(object, false);
  }

  public int getPageCount() {
    return pageCount;
  }

  public COSUri getUriAt(int currentPage) {
    // Multi-page mode, or an index beyond the list, falls back to the file's own URI.
    if (uriList != null && uriList.size() > currentPage) {
      return uriList.get(currentPage);
    }
    return currentUri;
  }

  /**
   * 加载多页文件的页面列表。
   *
   * @param cosUri 预览的文件
   * @param firstItem 第一页，可为 null
   * @param count 总页数，大于 0 且 firstItem 不为 null 时直接初始化所有页，否则加载第一页
   * @return 各页的加载状态
   */
  public LiveData<List<Resource<ResourceLocation>>> loadPages(COSUri cosUri,
      @Nullable ResourceLocation firstItem, int count) {
    currentUri = cosUri;
    // A count of -1 (unset) or a missing first page starts from an empty list and fetches page 0.
    if (count > 0 && firstItem != null) {
      initPages(firstItem, count);
    } else {
      loadPage(0);
    }
    // An empty list means the first page is still loading, so the LiveData starts without a value
    // and the activity keeps its spinner.
    if (pages.size() > 0) {
      pagesLiveData = new MutableLiveData<>(pages);
    } else {
      pagesLiveData = new MutableLiveData<>();
    }
    return pagesLiveData;
  }

  public LiveData<List<Resource<ResourceLocation>>> loadUriList(List<COSUri> uris) {
    // 以列表的第一项作为当前 uri
    if (uris != null && !uris.isEmpty()) {
      currentUri = uris.get(0);
    }
    uriList = uris;
    // Example: three URIs give pageCount 3 and three INIT entries, each loaded when its pager
    // placeholder binds.
    pageCount = uris != null ? uris.size() : 0;
    pages = new ArrayList<>(pageCount);
    for (int i = 0; i < pageCount; ++i) {
      pages.add(Resource.init(null));
    }
    pagesLiveData = new MutableLiveData<>(pages);
    return pagesLiveData;
  }

  /**
   * 加载第 index 页，仅在页面列表为空或该页尚未加载时执行。
   */
  public void loadPage(final int index) {
    // When the list is non-empty the index must lie within it; an empty list fetches every time.
    if (pages.size() == 0 || pages.get(index).status == Resource.ResourceStatus.INIT) {

      // 列表模式：获取的是单个uri，使用下载的接口
      if (uriList != null && uriList.size()>index) {
        COSUri uri = uriList.get(index);
        AppComponentHolder.get().fileService().downloadToFile(uri).observeForever(new Observer<Resource<String>>() {
          @Override
          public void onChanged(Resource<String> res) {
            //单个uri出错，在 pages[i] 中显示该错误信息。
            if (res.status == Resource.ResourceStatus.SUCCESS) {
              // Each downloaded file becomes a UriLocation carrying the list size as its type.
              pages.set(index, Resource.success(new ResourceLocation.UriLocation(pageCount, new File(res.data))));
            } else {
              pages.set(index, Resource.error(res.message, null));
            }
            if (pagesLiveData != null) {
              pagesLiveData.postValue(pages);
            }
          }
        });
        return;
      }

      // Page numbers sent to the file service are 1-based, so index 0 requests page 1;
      // observeForever has no lifecycle owner, so results are applied even when no screen is
      // observing.
      AppComponentHolder.get().fileService().fetchPage(currentUri, index + 1)
          .observeForever(result -> onPageLoaded(index, result));
    }
  }

  public LiveData<Resource<String>> getTemporaryUrl(COSUri cosUri) {
    return repository.previewDocument(cosUri.region, cosUri.bucket, cosUri.key);
  }
}

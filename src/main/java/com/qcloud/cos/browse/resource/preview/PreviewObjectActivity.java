/*
 * Shows a full-screen preview of a COS object, either as a swipeable pager of pages or images, or
 * as an HTML document in a WebView when the 'isHtml' extra is set. The static starters pack extras
 * into an Intent; findViews reads them, creates the PreviewViewModel, branches to setupPager or
 * setupHtmlPreview, and builds the bottom-sheet menu whose actions call into the ViewModel. In
 * pager mode a LiveData list of per-page Resources is diffed into the adapter, which picks an
 * image, error or placeholder page by status. Binding a placeholder asks the ViewModel to load
 * that page, which posts a new list. Page selection refreshes the counter, toolbar title and menu
 * header.
 */
package com.qcloud.cos.browse.resource.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ortiz.touchview.TouchImageView;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.framework.BaseActivity;
import com.qcloud.cos.base.ui.framework.NavigationResultCallback;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.widget.TouchImageHelper;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.ObjectDetailActivity;
import com.qcloud.cos.browse.resource.filter.ResourceLocation;

import app.track.event.TrackHelper;
import app.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviewObjectActivity extends BaseActivity {

  /**
   * Shared with the view holders: placeholders call loadPage through it, and page changes read the
   * page count and per-page URI from it.
   */
  private PreviewViewModel viewModel;
  private TextView pageIndicator;

  private View loadingView;
  private ViewPager2 viewPager;
  private PreviewPagerAdapter pagerAdapter;
  /**
   * Page to jump to after the first list arrives; -1 means none.
   */
  private int initialIndex;
  private SimpleToolbar toolbar;

  /**
   * Bottom-sheet menu for the page on screen; updateCurrentPage re-points its header and tag at
   * the current page's COSUri.
   */
  private BottomSheetMenuFragment<COSUri> infoPanel;

  /**
   * 预览多页。
   *
   * @param uris 图片列表，不为 null 时按列表预览
   * @param currentUri 文件的COSUri
   * @param firstItem 第一页，为 null 时显示加载中
   * @param count 总页数
   */
  private void setupPager(List<COSUri> uris, COSUri currentUri, ResourceLocation firstItem,
      int count) {
    findViewById(R.id.webView).setVisibility(View.GONE);
    viewPager = findViewById(R.id.viewPager);
    // Keeps up to four pages on each side attached, so their placeholders bind early and start
    // loading before the user swipes to them.
    viewPager.setOffscreenPageLimit(4);
    // The adapter owns its own list; submitItems copies each posted page list into it.
    pagerAdapter = new PreviewPagerAdapter(new ArrayList<>());
    viewPager.setAdapter(pagerAdapter);
    pageIndicator = findViewById(R.id.pageIndicator);
    // Without a first page the content is still being fetched, so the spinner stays until
    // showItems runs.
    loadingView.setVisibility(firstItem == null ? View.VISIBLE : View.GONE);
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageScrollStateChanged(int state) {
        // Any swipe hides the toolbar; tapping a page shows it again.
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
          setToolbarVisibility(View.GONE);
        }
      }

      @Override
      public void onPageSelected(int position) {
        updatePageIndicator();
        updateCurrentPage();
      }
    });
    LiveData<List<Resource<ResourceLocation>>> liveData;
    // A non-null list selects list mode, where each URI is one page; otherwise pages come from the
    // single multi-page file.
    if (uris != null) {
      liveData = viewModel.loadUriList(uris);
    } else {
      liveData = viewModel.loadPages(currentUri, firstItem, count);
    }
    liveData.observe(this, itemPages -> showItems(itemPages));
  }

  /**
   * 以 WebView 展示网页。
   */
  private void setupHtmlPreview(COSUri cosUri) {
    findViewById(R.id.viewPager).setVisibility(View.GONE);
    findViewById(R.id.pageIndicator).setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    WebView webView = findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    // The observed value is a URL string that loadHtmlResult opens in the WebView.
    LiveData<Resource<String>> itemPages = viewModel.getTemporaryUrl(cosUri);
    itemPages.observe(this, resource -> loadHtmlResult(webView, resource));
  }

  private void loadHtmlResult(WebView webView, Resource<String> result) {
    loadingView.setVisibility(View.GONE);
    // A null result or empty URL leaves the WebView blank, with the spinner already hidden.
    if (result != null && !TextUtils.isEmpty(result.data)) {
      webView.loadUrl(result.data);
    }
  }

  private void showItems(List<Resource<ResourceLocation>> itemPages) {
    loadingView.setVisibility(View.GONE);
    pagerAdapter.submitItems(itemPages);
    // 有初始页码时滚动到该页
    if (initialIndex >= 0) {
      scrollToPage(initialIndex);
      // Cleared so that later list updates, posted after each page loads, do not jump back to the
      // starting page.
      initialIndex = -1;
    }

    // One page or none needs no 'n/m' counter.
    if (itemPages.size() > 1) {
      updatePageIndicator();
      updateCurrentPage();
    } else {
      pageIndicator.setVisibility(View.GONE);
    }
  }

  @Override
  protected int layoutId() {
    return R.layout.preview_object;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
  }

  @Override
  protected void findViews() {
    TrackHelper.reportImagePreviewPageView();
    // 'count' defaults to -1, which PreviewViewModel.loadPages treats as unknown, so it fetches
    // the first page instead.
    ResourceLocation firstItem = (ResourceLocation) getIntent().getSerializableExtra("firstItem");
    int count = getIntent().getIntExtra("count", -1);
    COSUri currentUri = getIntent().getParcelableExtra("cosUri");
    List<COSUri> uris = getIntent().getParcelableArrayListExtra("imageUris");
    initialIndex = getIntent().getIntExtra("index", -1);
    // In list mode the first URI names the screen until a page is selected; either 'cosUri' or a
    // non-empty 'imageUris' must be supplied, since currentUri is dereferenced just below.
    if (uris != null && !uris.isEmpty()) {
      currentUri = uris.get(0);
    }
    boolean isHtml = getIntent().getBooleanExtra("isHtml", false);
    loadingView = findViewById(R.id.loadingView);
    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(currentUri.getObjectName());
    toolbar.setOnBackClickListener(this::goBack);
    // Created before setupPager or setupHtmlPreview, which both call into it.
    viewModel = ViewModelProviders.of(this).get(PreviewViewModel.class);

    if (!isHtml) {
      setupPager(uris, currentUri, firstItem, count);
    } else {
      setupHtmlPreview(currentUri);
    }
    // Built once and initially describing currentUri; updateCurrentPage re-targets it as pages
    // change.
    infoPanel = new BottomSheetMenuFragment<>();
    infoPanel.setMenuRes(R.menu.file_more_menu);
    infoPanel
        .setHeaderUri(PathUtils.getFileName(currentUri.key), currentUri.lastModify, currentUri);
    infoPanel.setTag(currentUri);
    // 监听菜单的点击事件
    infoPanel.setListener(new BottomSheetMenuFragment.MenuListener<COSUri>() {
      @Override
      public void onItemSelected(View v, final int id, COSUri uri) {
        // Both link actions first fetch a presigned download URL and share handleUrlResult, which
        // branches on the menu id.
        if (id == R.id.menuCopyLink || id == R.id.menuOpenLink) {
          loadingView.setVisibility(View.VISIBLE);
          viewModel.getDownloadUrl(uri).observe(PreviewObjectActivity.this, urlResult -> handleUrlResult(id, urlResult));
        } else if (id == R.id.menuDownload) {
          // The toast shows at once; the download is handed to the repository without waiting for
          // a result.
          MessageUtils.showToast(PreviewObjectActivity.this, R.string.downloadAdded, Toast.LENGTH_SHORT);
          viewModel.downloadObject(uri);
        } else if (id == R.id.menuDelete) {
          loadingView.setVisibility(View.VISIBLE);
          viewModel.deleteObject(uri).observe(PreviewObjectActivity.this, deleteResult -> handleDeleteResult(deleteResult));
        } else if (id == R.id.menuDetail) {
          openDetail(uri);
        }
      }

      @Override
      public void onCancel(COSUri tag) {
      }

      private void handleUrlResult(int id, Resource<String> urlResult) {
        loadingView.setVisibility(View.GONE);
        // Statuses other than SUCCESS and ERROR only hide the spinner.
        if (urlResult.status == Resource.ResourceStatus.SUCCESS) {
          if (id == R.id.menuCopyLink) {  // 复制链接
            CosApplication.getInstance().copyToClipboard(urlResult.data);
            MessageUtils.showToast(PreviewObjectActivity.this, R.string.linkCopied, Toast.LENGTH_SHORT);
          } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlResult.data));
            startActivity(intent);
          }
        } else if (urlResult.status == Resource.ResourceStatus.ERROR) {
          MessageUtils.showToast(PreviewObjectActivity.this, R.string.getLinkFailed, Toast.LENGTH_SHORT);
        }
      }

      private void handleDeleteResult(Resource<Boolean> deleteResult) {
        loadingView.setVisibility(View.GONE);
        if (deleteResult.status == Resource.ResourceStatus.SUCCESS) {
          // Finishes with result code -10000 so the launching activity receives it in
          // onActivityResult.
          setResult(-10000);
          finish();
        } else if (deleteResult.status == Resource.ResourceStatus.ERROR) {
          MessageUtils.showToast(PreviewObjectActivity.this, R.string.deleteFailed, Toast.LENGTH_SHORT);
        }
      }
    });

    View moreBtn = findViewById(R.id.moreButton);
    moreBtn.setOnClickListener(this::showMoreOptions);
  }

  private void openDetail(COSUri uri) {
    Intent intent = new Intent(this, ObjectDetailActivity.class);
    intent.putExtra("cosUri", uri);
    startActivityForResult(intent, 1000, new NavigationResultCallback() {
      @Override
      public void onResult(int requestCode, int resultCode, Intent data) {

      }
    });
  }
  /**
   * 这里需要单独处理一下跳转
   */
  private void scrollToPage(int initialIndex) {
    // setCurrentItem is posted on the main handler at 200 and 400 ms instead of called directly,
    // so it runs after the adapter update from submitItems; both posts make the same non-animated
    // jump.
    final int index = initialIndex;
    CosApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        viewPager.setCurrentItem(index, false);
      }
    }, 200);
    CosApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        viewPager.setCurrentItem(index, false);
      }
    }, 400);
  }

  /**
   * Sets only 'cosUri' and 'isHtml', so findViews skips the pager entirely.
   */
  public static void startHtmlPreview(Activity activity, COSUri cosUri) {
    Intent intent = new Intent(activity, PreviewObjectActivity.class);
    intent.putExtra("cosUri", cosUri);
    intent.putExtra("isHtml", true);
    activity.startActivityForResult(intent, 0);
  }

  /**
   * 开始预览多页文件。
   *
   * @param firstItem 预览的第一项
   * @param cosUri 预览的文件的 CosUri
   */
  public static void startPreviewItem(Activity activity, COSUri cosUri, ResourceLocation firstItem) {
    Intent intent = new Intent(activity, PreviewObjectActivity.class);
    intent.putExtra("firstItem", firstItem);
    // The first page's type field serves as the total page count, as PreviewViewModel.onPageLoaded
    // also reads it; a null firstItem leaves 'count' at its -1 default and the first page is
    // fetched.
    if (firstItem != null) {
      intent.putExtra("count", firstItem.type);
    }
    intent.putExtra("cosUri", cosUri);
    activity.startActivityForResult(intent, 0);
  }

  /**
   * @param imageUris 要预览的图片列表
   * @param index 要预览的图片在 imageUris 中的下标
   */
  public static void startPreviewList(Activity activity, ArrayList<COSUri> imageUris, int index) {
    Intent intent = new Intent(activity, PreviewObjectActivity.class);
    intent.putParcelableArrayListExtra("imageUris", imageUris);
    intent.putExtra("count", imageUris.size());
    // Applied once by showItems via scrollToPage when the first list arrives.
    intent.putExtra("index", index);
    activity.startActivityForResult(intent, 0);
  }

  private void goBack() {
    onBackPressed();
  }

  private void showMoreOptions(View anchor) {
    DialogFragmentUtils.show(getSupportFragmentManager(), "fileMoreOptions", infoPanel);
  }

  private void setToolbarVisibility(int gone) {
    // Skips redundant setVisibility calls, which would otherwise run on every drag and zoomed
    // move.
    if (toolbar.getVisibility() != gone) {
      toolbar.setVisibility(gone);
    }
  }

  private void updatePageIndicator() {
    if (pageIndicator != null) {
      // Example: current item 2 with 5 pages shows '3/5'; a count of 0 hides the counter.
      if (viewModel.getPageCount() > 0) {
        pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + viewModel.getPageCount());
        pageIndicator.setVisibility(View.VISIBLE);
      } else {
        pageIndicator.setVisibility(View.GONE);
      }
    }
  }

  private void updateCurrentPage() {
    int currentPage = viewPager.getCurrentItem();
    // In list mode this is the URI at that position; in multi-page mode every page maps to the
    // same file URI.
    COSUri uri = viewModel.getUriAt(currentPage);
    infoPanel.setHeaderUri(PathUtils.getFileName(uri.key), uri.lastModify, uri);
    infoPanel.setTag(uri);
    toolbar.setTitle(uri.getObjectName());
  }

  /**
   * 预览页面的适配器。
   */
  private class PreviewPagerAdapter extends RecyclerView.Adapter<PreviewViewHolder> {

    /**
     * Filled in place by submitItems; it is the list created in setupPager, separate from the
     * ViewModel's page list.
     */
    List<Resource<ResourceLocation>> items;

    PreviewPagerAdapter(List<Resource<ResourceLocation>> itemPages) {
      items = itemPages;
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // View types come from getItemViewType: 1 is a loaded image, -1 an error message, anything
      // else a placeholder.
      if (viewType == 1) {
        View itemView = inflater.inflate(R.layout.preview_image_item, parent, false);
        return new ImageViewHolder(itemView);
      } else if (viewType == -1) {
        View itemView = inflater.inflate(R.layout.preview_text_item, parent, false);
        return new TextViewHolder(itemView);
      } else {
        View itemView = inflater.inflate(R.layout.preview_placeholder_item, parent, false);
        return new PlaceholderViewHolder(itemView);
      }
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
      holder.bind(items.get(position), position);
    }

    void submitItems(List<Resource<ResourceLocation>> itemPages) {
      // The diff has to be computed before items is cleared, because the callback holds this same
      // list and reads it during calculateDiff.
      DiffUtil.Callback diffCallback = new PreviewDiffCallback(this.items, itemPages);
      DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
      items.clear();
      // Copying matters: the ViewModel mutates and reposts one list instance, so keeping that
      // instance would make the old and new lists of the next diff identical.
      items.addAll(itemPages);
      diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Example: SUCCESS maps to 1, ERROR to -1, INIT or a null entry to 0. When the ViewModel
      // replaces a page's Resource, the diff sees a new item and a holder of the new type is
      // created.
      Resource<ResourceLocation> item = items.get(position);
      if (item != null) {
        if (item.status == Resource.ResourceStatus.SUCCESS) {
          return 1;
        } else if (item.status == Resource.ResourceStatus.ERROR) {
          return -1;
        }
      }
      // 否则就是加载态
      return 0;
    }
  }

  private abstract class PreviewViewHolder extends RecyclerView.ViewHolder {

    PreviewViewHolder(@NonNull View itemView) {
      super(itemView);
    }

    abstract void bind(Resource<ResourceLocation> itemPage, int pos);
  }

  /**
   * 图片预览的页面
   */
  private class ImageViewHolder extends PreviewViewHolder {

    TouchImageView imageView;

    ImageViewHolder(@NonNull View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.imageView);
      TouchImageHelper.setupTouchHandling(imageView);
      imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
        @Override
        public void onMove() {
          // Panning hides the toolbar only when zoomed to at least 1.5x.
          if (imageView.getCurrentZoom() >= 1.5) {
            setToolbarVisibility(View.GONE);
          }
        }
      });
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setToolbarVisibility(View.VISIBLE);
        }
      });
    }

    @Override
    void bind(Resource<ResourceLocation> itemPage, int position) {
      // Pages without data draw nothing.
      if (itemPage.data != null) {
        RequestBuilder<Drawable> request =
              Glide.with(itemView.getContext()).load(itemPage.data.getUri());
        // Requires the page data to be a ResourceLocation.UriLocation; the cast throws
        // ClassCastException for any other location type.
        Uri fallbackUri = ((ResourceLocation.UriLocation) itemPage.data).getFallbackUri();
        // When present, the fallback URI is loaded as a Glide thumbnail request for the same view.
        if (fallbackUri != null) {
          request = request.thumbnail(Glide.with(itemView.getContext())
              .load(fallbackUri));
        }
        request.into(imageView);
      }
    }
  }

  /**
   * 加载文本，用于加载错误的提示
   */
  private class TextViewHolder extends PreviewViewHolder {

    TextView textView;

    TextViewHolder(@NonNull View itemView) {
      super(itemView);
      itemView.setOnClickListener(view -> onItemClick(view));
      textView = itemView.findViewById(R.id.messageText);
    }

    private void onItemClick(View view) {
      setToolbarVisibility(View.VISIBLE);
    }

    @Override
    void bind(Resource<ResourceLocation> itemPage, int position) {
      // Shows the message carried by the error Resource.
      textView.setText(itemPage.message);
    }
  }

  private class PlaceholderViewHolder extends PreviewViewHolder {

    PlaceholderViewHolder(@NonNull View itemView) {
      super(itemView);
      itemView.setOnClickListener(view -> onRetryClick(view));
    }

    private void onRetryClick(View view) {
      setToolbarVisibility(View.VISIBLE);
    }

    @Override
    void bind(Resource<ResourceLocation> itemPage, int position) {
      // Binding is what triggers loading: the ViewModel fetches this position if it is still INIT
      // and posts an updated list, after which the page is rebound as an image or error view.
      viewModel.loadPage(position);
    }
  }

  private static class PreviewDiffCallback extends DiffUtil.Callback {

    private final List<Resource<ResourceLocation>> oldItems;
    private final List<Resource<ResourceLocation>> newItems;

    public PreviewDiffCallback(List<Resource<ResourceLocation>> oldItems,
        List<Resource<ResourceLocation>> newItems) {
      this.oldItems = oldItems;
      this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
      return oldItems.size();
    }

    @Override
    public int getNewListSize() {
      return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      Resource<ResourceLocation> oldItem = oldItems.get(oldItemPosition);
      Resource<ResourceLocation> newItem = newItems.get(newItemPosition);
      // Identity by reference: a Resource object swapped in by the ViewModel counts as a different
      // item.
      return oldItem == newItem;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      Resource<ResourceLocation> oldItem = oldItems.get(oldItemPosition);
      Resource<ResourceLocation> newItem = newItems.get(newItemPosition);
      // Status and data are compared by reference, not with equals.
      return oldItem.status == newItem.status && oldItem.data == newItem.data;
    }
  }
}

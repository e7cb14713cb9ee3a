/*
 * Hosts an embedded web feedback form and links its page events back to the app. onCreate
 * configures the WebView. It then opens the new-post page by POST with device and account details,
 * or by plain GET when no account is signed in. The WebViewClient shows the shared loading dialog
 * when a page starts and hides it when the page finishes; it also records feedback when the posts
 * endpoint loads, taps the landing page once it has loaded, and hands one URL prefix to an
 * external app. File inputs are served by an image picker whose result returns through
 * onActivityResult to the stored callback. Back presses step through web history except on the
 * landing pages.
 */
package com.qcloud.cos.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.component.feedback.FeedbackRecorder;
import com.qcloud.cos.base.ui.throttle.WebViewConfigurator;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ExceptionUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.tencent.qcloud.router.annotation.Route;

import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;
import app.track.event.FeedbackStep;
import app.track.event.TrackHelper;
import app.util.MessageUtils;

import java.util.Locale;

@Route(path = "/me/feedback")
public class FeedbackActivity extends AppCompatActivity {
  private MessageDialog loadingDialog;
  private FragmentManager fragmentManager;

  WebView webView;
  /**
   * Pending callback from the page's file input. onShowFileChooser sets it, and onActivityResult
   * completes and clears it for request 10001. Each new chooser request overwrites it.
   */
  ValueCallback<Uri[]> filePathCallback;

  /**
   * Compares the URL exactly against the two landing pages of the feedback form, and null gives
   * false. Any variant, such as an added query string or a trailing slash, does not match. The
   * result decides both the synthetic tap and whether back leaves the activity.
   */
  private Boolean isFeedbackUrl(String url) {
    if (url == null) {
      return false;
    }
    if (url.equals("https://feedback.example/product/12345")) {
      return true;
    }

    if (url.equals("https://feedback.example/embed/phone/12345")) {
      return true;
    }

    return false;
  }

  // Dispatches a down/up pair at (x, y) to simulate a tap.
  private void simulateClick(View view, float x, float y) {
    long downTime = System.currentTimeMillis();
    long eventTime = downTime + 100;
    MotionEvent e1 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
    view.dispatchTouchEvent(e1);
    // The up event is stamped 1000 ms after the down event, and both use meta state 0. For a start
    // time T, the down event has downTime T and eventTime T+100, and the up event has T+1000 and
    // T+1100.
    MotionEvent e2 = MotionEvent.obtain(downTime + 1000, eventTime + 1000, MotionEvent.ACTION_UP, x, y, 0);
    view.dispatchTouchEvent(e2);
  }


  /**
   * Hands the URL to whatever activity handles ACTION_VIEW for it. If none can, startActivity
   * throws and the user sees the open_link_failed toast instead of a crash.
   */
  private void openExternalUrl(String url) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    Uri url_str = Uri.parse(url);
    intent.setData(url_str);
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      MessageUtils.showMessage(this, getString(R.string.open_link_failed), Toast.LENGTH_SHORT);
    }
  }

  /**
   * Returns true only when it consumed back by stepping through the WebView history. On either
   * feedback landing page it returns false even if history exists, so back closes the activity
   * instead of revisiting earlier pages such as the new-post page.
   */
  private boolean goBackInWebView() {
    String url = webView.getUrl();

    if (isFeedbackUrl(url)) {
      return false;
    }

    if (webView.canGoBack()) {
      webView.goBack();
      return true;
    }

    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 10001 matches the request code used in onShowFileChooser. A cancelled pick, a failed result
    // or a missing intent all deliver an empty array rather than null. The callback is cleared
    // afterwards so each chooser request is answered once.
    if (requestCode == 10001) {
      Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
      if (this.filePathCallback != null) {
        this.filePathCallback.onReceiveValue(result == null ? new Uri[0] : new Uri[]{result});
      }
      this.filePathCallback = null;
    }
  }

  @Override
  public void onBackPressed() {
    if (goBackInWebView()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflating a layout that holds a WebView can throw when the device has no usable WebView.
    // Errors for which shouldRethrow returns true propagate. Others end the activity with a toast
    // and skip the remaining setup, which needs the views.
    try {
      setContentView(R.layout.activity_feedback);
    } catch (Throwable e) {
      if (ExceptionUtils.shouldRethrow(e)) {
        throw e;
      }

      MessageUtils.showMessage(this, "No WebView installed", Toast.LENGTH_SHORT);
      this.finish();
      return;
    }
    ScreenUtils.applyTranslucentStatus(this);
    fragmentManager = getSupportFragmentManager();
    webView = findViewById(R.id.web_view);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBlockNetworkImage(false);
    webView.getSettings().setSupportZoom(true);
    // Every load goes to the network instead of using the cache.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    WebViewConfigurator.configure(webView);

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onLoadResource(WebView view, String url) {
        // Exact match on the posts endpoint: when the page requests it, the feedback is recorded
        // and the FEEDBACK step is reported. This fires for each matching request, so a repeated
        // post is reported again.
        if (url.equals("https://feedback.example/api/v1/12345/posts")) {
          FeedbackRecorder.getInstance().markFeedbackGiven();
          TrackHelper.reportFeedbackProgress(FeedbackStep.FEEDBACK);
        }
        super.onLoadResource(view, url);
      }

      @Override
      public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // The tap point is centred horizontally and 2.5 status-bar heights down; with an 80 px
        // status bar on a 1080 px wide screen that gives (540, 200). It is computed for every page
        // but dispatched only on the landing pages.
        float y = (float)ScreenUtils.getStatusBarHeight(getApplicationContext()) * 2.5f;
        float x = (float)ScreenUtils.getDisplayMetrics(getApplicationContext()).widthPixels / 2.0f;
        if (isFeedbackUrl(url)) {
          simulateClick(view, x, y);
        }

        // The dialog shown in onPageStarted is dismissed on every page finish, whether or not the
        // page is a feedback page.
        hideLoadingDialog(loadingDialog);
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showLoadingDialog(loadingDialog);
      }

      @Override
      public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
      }

      @Override
      public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // URLs with this prefix are opened outside the WebView, and the feedback screen closes.
        // Returning true stops the WebView from loading them itself, while every other URL returns
        // false and loads in place.
        if (url.startsWith("weixin://dl/business/")) {
          openExternalUrl(url);
          FeedbackActivity.this.finish();
          return true;
        }

        return false;
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Keeps the callback for onActivityResult. The picker is limited to openable image content
        // whatever fileChooserParams asks for. Returning true tells the WebView the app will
        // answer the callback.
        FeedbackActivity.this.filePathCallback = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        FeedbackActivity.this.startActivityForResult(intent, 10001);
        return true;
      }
    });

    // With a signed-in account, the form is opened by POSTing the OS release, app version name,
    // account id and nickname as form data. Without one it is fetched with a plain GET.
    AccountInfo account = CurrentAccount.getInstance().getAccount();
    if (account != null) {
      String postData = String.format(Locale.ENGLISH, "os=Android %s&clientVersion=%s&clientInfo=appID/%s UIN/%s",
              Build.VERSION.RELEASE,
              CosApplication.getInstance().getVersionName(), account.getAccountId(), account.getNickname());

      webView.postUrl("https://feedback.example/product/12345/new-post", postData.getBytes());
    } else {
      webView.loadUrl("https://feedback.example/product/12345/new-post");
    }

    SimpleToolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
      @Override
      public void onBack() {
        // Sends the toolbar arrow through onBackPressed so it follows the same web-history rule as
        // the system back key.
        FeedbackActivity.this.onBackPressed();
      }
    });

    // Created after loading has started. The client callbacks read this field when they fire, not
    // when the client was built.
    loadingDialog = new MessageDialog();
    loadingDialog.setMessage(getString(R.string.loading));
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reports START each time the activity starts, so it can be reported more than once per visit,
    // for example after returning from the picker if the activity had been stopped.
    TrackHelper.reportFeedbackProgress(FeedbackStep.START);
  }

  /**
   * Show and hide pass the same tag and dialog instance to DialogFragmentUtils, pairing each page
   * start with the following page finish.
   */
  public void showLoadingDialog(MessageDialog loadingDialog) {
    DialogFragmentUtils.show(fragmentManager, "loadingDialogTag",loadingDialog);
  }

  public void hideLoadingDialog(MessageDialog loadingDialog) {
    DialogFragmentUtils.dismiss(fragmentManager,"loadingDialogTag",loadingDialog);
  }
}

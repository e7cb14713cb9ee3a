/*
 * Shows one fixed document page, chosen by the WEB_VIEW_FLAG intent extra, in a WebView managed by
 * AgentWeb. onCreate reads the flag, sets the toolbar title for it and then calls initAgentWeb,
 * which builds the WebView inside web_container and loads the URL mapped to the same flag. Back
 * presses, the toolbar arrow and key events go to AgentWeb first, falling back to leaving the
 * screen. The resume, stop and destroy callbacks are forwarded to AgentWeb's lifecycle. If the
 * WebView cannot be built, the activity shows a toast and finishes.
 */
package com.qcloud.cos.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettingsImpl;
import com.just.agentweb.WebViewClient;
import com.just.agentweb.IAgentWebSettings;
import com.qcloud.cos.base.ui.common.DownloadWebClient;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ExceptionUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;

import app.util.MessageUtils;

public class WebViewActivity extends AppCompatActivity {
  private AgentWeb agentWeb;

  private String changeLogUrl = "https://downloads.example/mobile/Android/release/changeLog.html";
  private String serviceAgreementUrl = "file:///android_asset/about/软件许可及用户服务协议.html";
  private String accountCancelGuideUrl = "file:///android_asset/about/账号注销指引.html";
  private String privacyPolicyUrl = "https://privacy.example/document/preview/c1d71cacd5854e0598758af056f68426";
  private String privacyPolicyUrl2 = "https://privacy.example/document/preview/e8b9e8a91a3a45e48ca581a315fd39e9";
  private String privacyPolicyUrl3 = "https://privacy.example/document/preview/a9248308376e487fb1e49e8c13ef4b48";
  private String privacyPolicyUrl4 = "https://privacy.example/document/preview/012e2d48b0dc424cb7b54490d60957af";
  private String privacyGuideUrl = "file:///android_asset/about/COSBrowser隐私保护指引.html";
  private String icpUrl = "https://beian.miit.gov.cn";

  /**
   * Set from the intent in onCreate before initAgentWeb reads it; 0, the change log, is the
   * default.
   */
  private int webViewFlag = 0;

  private void initAgentWeb() {
    ConstraintLayout groupView = (ConstraintLayout)this.findViewById(R.id.web_container);
    // The web view fills web_container.
    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
        ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
    params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;

    try {
      AgentWeb.CommonBuilder prepare = AgentWeb.with(this)
              .setAgentWebParent(groupView, params).useDefaultIndicator();
      // super.toSetting applies AgentWeb's defaults first, so the zoom, wide-viewport and overview
      // settings that follow take precedence.
      prepare.setAgentWebWebSettings(new AgentWebSettingsImpl() {
        @Override
        public IAgentWebSettings toSetting(WebView webView) {
          super.toSetting(webView);
          webView.getSettings().setBuiltInZoomControls(true);
          webView.getSettings().setUseWideViewPort(true);
          webView.getSettings().setLoadWithOverviewMode(true);
          return this;
        }

        @Override
        public WebSettings getWebSettings() {
          WebSettings settings = super.getWebSettings();
          return settings;
        }
      });

      prepare.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
        }
      });

      com.just.agentweb.PreAgentWeb agentReady = prepare.createAgentWeb();
      // ready() runs before go(), which loads the chosen URL and returns the AgentWeb instance the
      // rest of the activity uses.
      agentReady.ready();

      // Uses the same numbering as the fields above; only flags 0 to 8 load a page.
      if (this.webViewFlag == 0) {
          this.agentWeb = agentReady.go(this.changeLogUrl);
      } else if (webViewFlag == 1) {
        this.agentWeb = agentReady.go(this.serviceAgreementUrl);
      } else if (webViewFlag == 2) {
          this.agentWeb = agentReady.go(this.privacyGuideUrl);
      } else if (webViewFlag == 3) {
        this.agentWeb = agentReady.go(this.accountCancelGuideUrl);
      } else if (webViewFlag == 4) {
        this.agentWeb = agentReady.go(this.privacyPolicyUrl);
      } else if (webViewFlag == 5) {
        this.agentWeb = agentReady.go(this.privacyPolicyUrl2);
      } else if (webViewFlag == 6) {
        this.agentWeb = agentReady.go(this.privacyPolicyUrl3);
      } else if (webViewFlag == 7) {
        this.agentWeb = agentReady.go(this.privacyPolicyUrl4);
      } else if (webViewFlag == 8) {
        this.agentWeb = agentReady.go(this.icpUrl);
      }

      // Downloads started from the page go to DownloadWebClient, which is built with the same
      // WebView and AgentWeb's permission interceptor.
      this.agentWeb.getWebCreator().getWebView().setDownloadListener(new DownloadWebClient(this, this.agentWeb.getWebCreator().getWebView(), this.agentWeb.getPermissionInterceptor()));
    } catch (Throwable e) {
      if (ExceptionUtils.shouldRethrow(e)) {
        throw e;
      }

      MessageUtils.showMessage(this, "No WebView installed", Toast.LENGTH_SHORT);
      this.finish();
    }

  }

  @Override
  public void onBackPressed() {
    // When agentWeb.back() returns true the press counts as handled. Otherwise the default back runs.
    if (this.agentWeb != null && this.agentWeb.back()) {
    } else {
      super.onBackPressed();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    ScreenUtils.applyTranslucentStatus(this);
    // A missing extra gives 0. The flag must be read before the title and the page are chosen.
    this.webViewFlag = this.getIntent().getIntExtra("WEB_VIEW_FLAG", 0);
    SimpleToolbar simpleToolbar = this.findViewById(R.id.toolbar);
    // Unlike onBackPressed, the toolbar arrow calls finish directly when AgentWeb does not handle
    // back. The null check covers the listener running before or without a successful init.
    simpleToolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
      @Override
      public void onBack() {
        if (WebViewActivity.this.agentWeb != null && WebViewActivity.this.agentWeb.back()) {
        } else {
          WebViewActivity.this.finish();
        }
      }
    });
    // Titles follow the same flag numbering as the URLs in initAgentWeb.
    if (this.webViewFlag == 0) {
      simpleToolbar.setTitle(this.getResources().getString(R.string.change_log));
    } else if (this.webViewFlag == 1) {
      simpleToolbar.setTitle(this.getResources().getString(R.string.service_agreement));
    } else if (this.webViewFlag == 2) {
      simpleToolbar.setTitle(this.getResources().getString(R.string.privacy_guide));
    } else if (this.webViewFlag == 3) {
      simpleToolbar.setTitle(this.getResources().getString(R.string.account_cancel_guide));
    } else if (this.webViewFlag == 4) {
      simpleToolbar.setTitle(this.getResources().getString(R.string.privacy_policy));
    } else if (this.webViewFlag == 5) {
      simpleToolbar.setTitle(this.getResources().getString(R.string.privacy_policy_2));
    } else if (this.webViewFlag == 6) {
      simpleToolbar.setTitle(this.getResources().getString(R.string.privacy_policy_3));
    } else if (this.webViewFlag == 8) {
      simpleToolbar.setTitle(this.getResources().getString(R.string.icp_filing));
    }
    this.initAgentWeb();
  }

  @Override
  protected void onDestroy() {
    if (this.agentWeb != null) {
      // Lifecycle calls are forwarded only when AgentWeb was created. Destroy reaches AgentWeb
      // before the activity's own teardown.
      this.agentWeb.getWebLifeCycle().onDestroy();
    }

    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Keys that AgentWeb handles are consumed here; all other keys get the default handling.
    return this.agentWeb != null && this.agentWeb.handleKeyEvent(keyCode, event) ? true : super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    if (this.agentWeb != null) {
      this.agentWeb.getWebLifeCycle().onResume();
    }

    super.onResume();
  }

  @Override
  protected void onStop() {
    if (this.agentWeb != null) {
      // Stopping the activity maps to AgentWeb's onPause, and no separate pause or start callback
      // is forwarded.
      this.agentWeb.getWebLifeCycle().onPause();
    }

    super.onStop();
  }
}

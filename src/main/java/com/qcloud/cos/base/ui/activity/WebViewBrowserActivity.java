/*
 * In-app browser that shows the "url" extra in an AgentWeb view inside webViewContainer; callers
 * launch it through start(). agentWeb is set only when that URL is non-empty, so every later use
 * checks it for null. Back presses from the system or the toolbar first step back through the page
 * history. Lifecycle and key events are passed on to AgentWeb.
 */
package com.qcloud.cos.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettingsImpl;
import com.just.agentweb.WebViewClient;
import com.just.agentweb.IAgentWebSettings;
import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.common.DownloadWebClient;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;

public class WebViewBrowserActivity extends AppCompatActivity {
    private AgentWeb agentWeb;

    private void loadUrl(String url) {
        ConstraintLayout webViewLayout = findViewById(R.id.webViewContainer);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // 0 is ConstraintLayout's parent id, so the full-size web view is pinned to the
        // container's top and start edges.
        params.topToTop = 0;
        params.startToStart = 0;
        //Build方式创建
        AgentWeb.CommonBuilder builder = AgentWeb.with(this)
                // 传入Activity
                .setAgentWebParent(webViewLayout, params)      // 传入AgentWeb的父控件
                .useDefaultIndicator();
        // Wide viewport with overview mode loads pages zoomed out to fit the width, and the
        // built-in zoom controls let the user zoom back in.
        builder.setAgentWebWebSettings(new AgentWebSettingsImpl() {
            @Override
            public IAgentWebSettings toSetting(WebView view) {
                super.toSetting(view);
                view.getSettings().setBuiltInZoomControls(true);
                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);
                return this;
            }

            @Override
            public WebSettings getWebSettings() {
                return super.getWebSettings();
            }
        });
        builder.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        com.just.agentweb.PreAgentWeb agentWebReady = builder
                .createAgentWeb();

        // The instance is readied before go() loads a page; an empty URL skips go() and leaves
        // agentWeb null.
        agentWebReady.ready();

        if (!TextUtils.isEmpty(url)) {
            agentWeb = agentWebReady
                    .go(url);
        }
        // Downloads started from the page go to DownloadWebClient, which gets the same web view
        // and AgentWeb's permission interceptor.
        if (agentWeb != null) {
            // 设置下载监听
            agentWeb.getWebCreator().getWebView().setDownloadListener(
                    new DownloadWebClient(
                            this,
                            agentWeb.getWebCreator().getWebView(),
                            agentWeb.getPermissionInterceptor()));
        }
    }

    public static void start(Activity context, String url) {
        final Intent intent = new Intent(context, WebViewBrowserActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When agentWeb.back() returns true the press is consumed and the activity stays open.
        if (agentWeb != null && agentWeb.back()) {
            return ;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_browser);

        ScreenUtils.applyTranslucentStatus(this);
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        // Unlike the system back, a toolbar back with no history left calls finish directly
        // instead of onBackPressed.
        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                if (agentWeb != null && agentWeb.back()) {
                    return;
                }
                finish();
            }
        });

        loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the first chance at each key press; keys it does not consume fall through
        // to default handling.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // AgentWeb's lifecycle is resumed here before super, just as it is paused before super in
        // onStop and destroyed before super in onDestroy.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (agentWeb != null) {
            // Pausing happens in onStop, not onPause, so the page keeps running while the screen
            // is only partly hidden.
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onStop();
    }
}

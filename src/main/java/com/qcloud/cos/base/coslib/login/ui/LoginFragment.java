/*
 * Login screen with three routes: typed key pair entry, a helper launched through the presenter,
 * and an embedded web login whose session cookies become credentials. initViews wires every view,
 * starts in mode 0, loads a cached key pair on the disk executor and posts it back to the main
 * thread, then builds the WebView. When the web page reaches the console URL, the uin and skey
 * cookies go to presenter.loginWithCredentials, and onCredentialsReady then opens OAuthActivity
 * for a result. A successful result is saved through presenter.saveAccount; any other result
 * rebuilds the WebView. The login button, the helper, email, key-pair and web-login paths all
 * require agreeCheckBox to be checked; scan and network settings do not.
 */
package com.qcloud.cos.base.coslib.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ErasableInputText;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.activity.WebViewBrowserActivity;
import com.qcloud.cos.base.ui.dialog2.SingleButtonDialog;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ExceptionUtils;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.tencent.qcloud.router.core.QRouter;

import app.login.model.LoginType;
import app.login.di.LoginComponentHolder;
import com.qcloud.cos.base.ui.R;
import app.login.LoginPresenter;
import app.login.LoginView;
import app.track.event.TrackHelper;
import app.util.MessageUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginFragment extends Fragment
    implements LoginView {

  ErasableInputText accountInput;
  ErasableInputText passwordInput;
  private ConstraintLayout mainLayout;
  private ConstraintLayout webLoginLayout;
  private TextView webBackButton;
  private WebView webView;
  private LoginPresenter presenter;
  private Button loginButton;
  private Button helperButton;
  private TextView akSkeyButton;
  private View backButton;
  private TextView emailButton;
  private MessageDialog loadingDialog;
  private LinearLayout otherLoginLayout;
  private CheckBox agreeCheckBox;

  /**
   * 0 shows the entry buttons and 1 shows the key inputs. handleBack reads this value to decide
   * what Back does.
   */
  private int loginMode = 0;
  /**
   * CSS rules substituted for the %s in injectScriptTemplate, so they must not contain a single
   * quote.
   */
  private String hideElementsCss = "a.J-link {display:none;} a.J-subAccountLogin {display:none;} "
      + "a.J-btnSwitchLoginType {display:none;} a.J-backToLogin {display:none;}";
  /**
   * Adds a style element, then removes the footer, the header extra and the second element of the
   * given button class. Each removal indexes its element directly, so if an element is missing the
   * statement throws and the statements after it do not run.
   */
  private String injectScriptTemplate =
      "var style = document.createElement('style'); "
          + "style.innerHTML = '%s'; document.head.appendChild(style); "
          + "var footElem = document.getElementsByClassName('accsys-layout__footer'); footElem[0].parentNode.removeChild(footElem[0]);"
          + "var headElem = document.getElementsByClassName('accsys-card__header-extra'); headElem[0].parentNode.removeChild(headElem[0]);"
          + "var otherElem = document.getElementsByClassName('accsys-tp-btn accsys-tp-btn--primary size-xxl size-full-width'); otherElem[1].parentNode.removeChild(otherElem[1]);0;";
  /**
   * onPageFinished compares against this string exactly, so a console URL with a different path or
   * a query string does not trigger cookie extraction.
   */
  private String consoleUrl = "https://console.cloud.tencent.com/";
  /**
   * First page loaded by initWebView, each time a WebView is created.
   */
  private String loginUrl = "https://cloud.tencent.com/login?s_url=https%3A%2F%2Fconsole.cloud.tencent.com%2F&loginType=email";

  private void onAgreementClick(View view) {
    // 用户协议
    WebViewBrowserActivity.start(getActivity(), "file:///android_asset/about/软件许可及用户服务协议.html");
  }

  private void onPrivacyClick(View view) {
    WebViewBrowserActivity.start(getActivity(), "https://privacy.qq.com/document/preview/a9248308376e487fb1e49e8c13ef4b48");
  }

  private void onPrivacyDocClick(View view) {
    WebViewBrowserActivity.start(getActivity(), "https://privacy.qq.com/document/preview/012e2d48b0dc424cb7b54490d60957af");
  }

  private void fillCachedAccount(LoginEntity entity) {
    fillAccount(entity.secretId, entity.secretKey);
  }

  /**
   * Parses a Cookie header into an ordered map, which is empty for empty input. Entries with no
   * key, no '=', or an empty value are dropped. A repeated key keeps its first position but takes
   * the last value. Example: "uin=o42; skey=ab; x=" gives {uin=o42, skey=ab}.
   */
  private Map<String, String> parseCookies(String cookiesString) {
    if (TextUtils.isEmpty(cookiesString)) {
      return new LinkedHashMap<>();
    }
    // The -1 limit keeps trailing empty pieces. Those pieces, like "" after "a=1;", are skipped by
    // the isEmpty check.
    String[] cookieArray = cookiesString.split(";", -1);
    Map<String, String> cookies = new LinkedHashMap<>(10);
    for (String kv : cookieArray) {
      if (TextUtils.isEmpty(kv)) {
        continue;
      }
      // Trimming before indexOf stops the space after each ';' from becoming part of the next key:
      // " skey=ab" yields key "skey".
      kv = kv.trim();
      int pos = kv.indexOf("=");
      if (pos <= 0 || pos + 1 >= kv.length()) {
        continue;
      }
      String k = kv.substring(0, pos);
      String v = kv.substring(pos + 1);
      cookies.put(k, v);
    }
    return cookies;
  }

  /**
   * The database read runs on the disk executor, and loadCachedCredentials posts the fill back to
   * the main thread.
   */
  private void loadCachedAccount() {
    ExecutorProvider executorProvider = CosApplication.getInstance().getExecutors();
    executorProvider.getDiskExecutor().execute(()-> loadCachedCredentials(executorProvider));
  }

  private void setupWebView() {
    initWebView(false);
  }

  /**
   * With reset false, an existing WebView in the container is kept and nothing is reloaded. With
   * reset true, the container is cleared and a new WebView is built and loaded. The back-button
   * listener is reattached on every call, before either branch.
   */
  private void initWebView(boolean reset) {
    webBackButton = webLoginLayout.findViewById(R.id.back_button);
    webBackButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            webLoginLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
          }
        });
    ConstraintLayout layout = webLoginLayout.findViewById(R.id.web_container);
    if (!reset) {
      if (layout.getChildCount() > 0) {
        return;
      }
    } else {
      layout.removeAllViews();
    }
    ConstraintLayout.LayoutParams params =
        new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    // 0 equals ConstraintLayout.LayoutParams.PARENT_ID, so the WebView is pinned to the
    // container's top and start.
    params.topToTop = 0;
    params.startToStart = 0;
    try {
      webView = new LoginWebView(getContext());
      webView.setVerticalScrollBarEnabled(false);
      webView.setLayoutParams(params);
      layout.addView(webView);
    } catch (Throwable throwable) {
      // Creating a WebView can throw when the device has no WebView provider. Errors that
      // ExceptionUtils selects are rethrown; anything else shows a toast, returns to the main
      // layout and leaves the WebView unconfigured.
      if (ExceptionUtils.shouldRethrow(throwable)) {
        throw throwable;
      }
      MessageUtils.showMessage(getContext(), "No WebView installed", Toast.LENGTH_SHORT);
      webBackButton.performClick();
      return;
    }

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // Pages are always fetched from the network, so the login form is never shown from a cached
    // copy.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            // onProgressChanged fires repeatedly, so the script can be injected several times per
            // page load. Each injection adds another style element.
            if (progress >= 65) {
              String url = webView.getUrl();
              if (url != null && url.contains("/login")) {
                injectHideScript(webView);
              }
            }
          }
        });
    webView.setWebViewClient(
        new WebViewClient() {

          @Override
          public void onPageFinished(WebView view, String url) {
            if (url.equals(consoleUrl)) {
              CookieManager cookieManager = CookieManager.getInstance();
              String cookies = cookieManager.getCookie(url);
              Map<String, String> cookieMap = parseCookies(cookies);
              String uin = null;
              String sKey = null;
              // The check runs after every entry, so the loop stops as soon as both cookies have
              // been seen. For "uin=o42; skey=ab", uin becomes "42" and skey "ab".
              for (Map.Entry<String, String> kv : cookieMap.entrySet()) {
                String k = kv.getKey();
                String v = kv.getValue();
                if (k.equals("uin")) {
                  if (v.startsWith("o")) {
                    uin = v.substring(1);
                  } else {
                    uin = v;
                  }
                } else if (k.equals("skey")) {
                  sKey = v;
                }
                if (uin != null && sKey != null) {
                  // Without agreement, this returns with the page left in place and super not
                  // called. The user can tick the box, but only a later console page load retries
                  // the login.
                  if (!agreeCheckBox.isChecked()) {
                    showError(getString(R.string.error_protocol_not_agree));
                    return;
                  }
                  // The WebView is destroyed before the hand-off. A cancelled or failed OAuth step
                  // therefore goes through initWebView(true) in onActivityResult to get a usable
                  // one.
                  view.destroy();
                  presenter.loginWithCredentials(uin, sKey, cookies);
                  return;
                }
              }
            }
            // Reached only when the URL is not the console or the cookies lack either uin or skey.
            super.onPageFinished(view, url);
          }

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every navigation is loaded inside this WebView, so links never leave for an external
            // browser.
            webView.loadUrl(url);
            return true;
          }
        });
    webView.loadUrl(loginUrl);
  }

  /**
   * Must run before any presenter callback that touches these fields. The order at the end
   * matters: listeners are wired first, then mode 0 sets visibility, the cache load starts, and
   * the WebView begins loading while its layout is still hidden.
   */
  private void initViews(View view) {
    mainLayout = view.findViewById(R.id.main_layout);
    mainLayout.setVisibility(View.VISIBLE);
    webLoginLayout = view.findViewById(R.id.web_login_layout);
    webLoginLayout.setVisibility(View.GONE);
    accountInput = view.findViewById(R.id.account_input);
    passwordInput = view.findViewById(R.id.password_input);
    ImageView scanButton = view.findViewById(R.id.scan_cos_button);
    helperButton = view.findViewById(R.id.login_helper);
    akSkeyButton = view.findViewById(R.id.aksk_login);
    backButton = view.findViewById(R.id.back_button);
    emailButton = view.findViewById(R.id.email_login);
    otherLoginLayout = view.findViewById(R.id.other_login_layout);

    agreeCheckBox = view.findViewById(R.id.agreement_check_box);

    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            switchLoginMode(0);
          }
        });
    accountInput.setInputChecker(new ErasableInputText.InputChecker() {
      @Override
      public boolean isValid(Editable s) {
        // An input counts as valid when it is non-empty. No input is ever ignored.
        return s.length() > 0;
      }

      @Override
      public boolean isIgnored(Editable s) {
        return false;
      }
    });
    accountInput.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The button is enabled only when both fields are non-empty. The password watcher mirrors
        // this check from the other side.
        if (s.length() > 0 && passwordInput.getEditText().getText().length() > 0) {
          setLoginEnabled(true);
        } else {
          setLoginEnabled(false);
        }
      }
    });

    passwordInput.setInputChecker(new ErasableInputText.InputChecker() {
      @Override
      public boolean isValid(Editable s) {
        return s.length() > 0;
      }

      @Override
      public boolean isIgnored(Editable s) {
        return false;
      }
    });
    passwordInput.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s.length() > 0 && accountInput.getEditText().getText().length() > 0) {
          setLoginEnabled(true);
        } else {
          setLoginEnabled(false);
        }
      }
    });

    loadingDialog = new MessageDialog();

    loginButton = view.findViewById(R.id.login_button);
    // Starts disabled, so the button cannot be used until both fields have text.
    setLoginEnabled(false);
    loginButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Check cos key and secret
            if (!agreeCheckBox.isChecked()) {
              showError(getString(R.string.error_protocol_not_agree));
              return;
            }
            // All spaces are removed from both values before verification, so "AK ID1" is sent as
            // "AKID1".
            presenter.verifyKey(
                accountInput
                    .getText()
                    .replace(" ", ""), passwordInput.getText().replace(" ", ""));
          }
        });
    helperButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (!agreeCheckBox.isChecked()) {
              showError(getString(R.string.error_protocol_not_agree));
              return;
            }
            presenter.launchMiniProgram(getContext());
            TrackHelper.reportLogin(LoginType.QCLOUD_HELPER);
          }
        });
    emailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!agreeCheckBox.isChecked()) {
          showError(getString(R.string.error_protocol_not_agree));
          return;
        }
        // Only reveals the web layout. The WebView has been loading since initViews.
        webLoginLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        otherLoginLayout.setVisibility(View.GONE);
        TrackHelper.reportLogin(LoginType.EMAIL);
      }
    });
    akSkeyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!agreeCheckBox.isChecked()) {
          showError(getString(R.string.error_protocol_not_agree));
          return;
        }
        switchLoginMode(1);
        TrackHelper.reportLogin(LoginType.AK_SKEY);
      }
    });
    // Not gated by the agreement checkbox, unlike the other login routes.
    view.findViewById(R.id.scan_entry).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            QRouter.getInstance().build("/scan").navigation();
            TrackHelper.reportLogin(LoginType.SHARE_AK_SKEY);
          }
        });

    view.findViewById(R.id.network_setting).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        QRouter.getInstance().build("/network/diagnose").navigation();
      }
    });
    view.findViewById(R.id.agreement_text).setOnClickListener(this::onAgreementClick);
    view.findViewById(R.id.privacy_text).setOnClickListener(this::onPrivacyClick);
    view.findViewById(R.id.privacy_doc_text).setOnClickListener(this::onPrivacyDocClick);

    switchLoginMode(0);
    loadCachedAccount();
    setupWebView();
  }

  private void injectHideScript(WebView webView) {
    // The javascript: URL defines modifyText in the page, and evaluateJavascript then calls it.
    // The CSS is substituted inside a single-quoted JS string.
    webView.loadUrl("javascript:function modifyText() {"
        + String.format(injectScriptTemplate, hideElementsCss) + "}");
    webView.evaluateJavascript("javascript:modifyText()", null);
  }

  private void loadCachedCredentials(ExecutorProvider executorProvider) {
    // Runs on the disk executor. Nothing is filled unless both secretId and secretKey are
    // non-null.
    LoginEntity entity = LoginComponentHolder.get().loginDao().getFirstLogin();
    if (entity != null && entity.secretId != null && entity.secretKey != null) {
      executorProvider.mainThread().execute(
          ()-> fillCachedAccount(entity));
    }
  }

  /**
   * Mode 0 makes the inputs INVISIBLE, which keeps their layout space, and hides the back button
   * with GONE. Any mode other than 0 or 1 only updates loginMode and leaves every view as it was.
   */
  public void switchLoginMode(int mode) {
    loginMode = mode;
    if (loginMode == 0) {
      accountInput.setVisibility(View.INVISIBLE);
      passwordInput.setVisibility(View.INVISIBLE);
      loginButton.setVisibility(View.INVISIBLE);
      helperButton.setVisibility(View.VISIBLE);
      akSkeyButton.setVisibility(View.VISIBLE);
      emailButton.setVisibility(View.VISIBLE);
      backButton.setVisibility(View.GONE);
    } else if (loginMode == 1) {
      emailButton.setVisibility(View.INVISIBLE);
      accountInput.setVisibility(View.VISIBLE);
      passwordInput.setVisibility(View.VISIBLE);
      loginButton.setVisibility(View.VISIBLE);
      helperButton.setVisibility(View.INVISIBLE);
      akSkeyButton.setVisibility(View.INVISIBLE);
      backButton.setVisibility(View.VISIBLE);
    }
  }

  public void fillAccount(String account, String password) {
    accountInput.setText(account);
    passwordInput.setText(password);
  }

  @Override
  public void setPresenter(LoginPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public LoginActivity getHostActivity() {
    return (LoginActivity) getActivity();
  }

  @Override
  public void showError(String error) {
    CosApplication.getInstance().showToastText(error);
  }

  /**
   * Confirming the dialog returns to mode 0, where the other login routes are offered.
   */
  @Override
  public void showKeyDisabled() {
    final SingleButtonDialog simpleDialog = new SingleButtonDialog();

    String disable = "" +
        "云梯账号不支持使用密钥登录，请按以下步骤：\n"
        + " 微信快捷登录 -> 切换登录 -> 子用户登录\n"
        + "进行登录使用。";
    simpleDialog.showDialog(getFragmentManager(), "YunTiDisableForeverKey",
        disable, 250, false, new SingleButtonDialog.OnConfirmListener() {
          @Override
          public void onConfirm() {
            switchLoginMode(0);
          }
        });
  }

  @Override
  public void onCredentialsReady(String uin, String skey, String cookies) {
    // The extra keys "uin", "sKey" and "cookie" match the keys onActivityResult reads back, and
    // the request code must match its case label.
    Intent intent = new Intent(getActivity(), OAuthActivity.class);
    intent.putExtra("uin", uin);
    intent.putExtra("sKey", skey);
    intent.putExtra("cookie", cookies);
    startActivityForResult(intent, 0x1024);
    if (getActivity() != null) {
      getActivity().overridePendingTransition(R.anim.transition_anim, R.anim.transition_anim);
    }
  }

  @Override
  public void loading(boolean loading) {
    // loadingDialog is created in initViews, so calls made before the view exists are ignored.
    if (loadingDialog == null) {
      return;
    }
    if (loading) {
      // Show and dismiss both use the "login" tag, so dismiss finds the dialog that show added.
      DialogFragmentUtils.show(getFragmentManager(), "login", loadingDialog) ;
    } else {
      DialogFragmentUtils.dismiss(getFragmentManager(), "login", loadingDialog);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    switch (requestCode) {
      case 0x1024:
        // A cancelled result, or RESULT_OK with no data, falls to the else branch.
        if (resultCode == Activity.RESULT_OK && data != null) {
          String uin = data.getStringExtra("uin");
          String skey = data.getStringExtra("sKey");
          String cookies = data.getStringExtra("cookie");
          String client_id = data.getStringExtra("clientId");
          String client_code = data.getStringExtra("clientCode");
          String client_token = data.getStringExtra("clientToken");
          String user_open_id = data.getStringExtra("userOpenId");
          // Extras missing from the result arrive here as null and are passed on unchanged.
          presenter.saveAccount(uin, skey, cookies, client_id, client_code, client_token, user_open_id);
        } else {
          // The old WebView was destroyed in onPageFinished, so a fresh one is needed for another
          // web login attempt.
          initWebView(true);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_login, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, not only the first. presenter must already have been set through
    // setPresenter, or this throws.
    presenter.start();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  /**
   * Key-pair mode is checked before the web layout. Closing the web layout also shows
   * otherLoginLayout again, which the email button had hidden. Returning false lets the activity
   * apply its default Back behaviour.
   */
  public boolean handleBack() {
    // 处理返回事件，若未处理，返回false
    if (loginMode == 1) {
      switchLoginMode(0);
      return true;
    } else if (webLoginLayout.getVisibility() == View.VISIBLE) {
      webLoginLayout.setVisibility(View.GONE);
      mainLayout.setVisibility(View.VISIBLE);
      otherLoginLayout.setVisibility(View.VISIBLE);
      return true;
    }
    return false;
  }

  /**
   * Colours and enabled state change together, so the button's look always matches whether it
   * accepts clicks. getResources needs the fragment to be attached.
   */
  public void setLoginEnabled(boolean enabled) {
    Resources resources = getResources();
    if (enabled) {
      loginButton.setBackgroundColor(resources.getColor(R.color.button_enabled_background));
      loginButton.setTextColor(resources.getColor(R.color.button_enabled_text));
    } else {
      loginButton.setBackgroundColor(resources.getColor(R.color.button_disabled_background));
      loginButton.setTextColor(resources.getColor(R.color.button_disabled_text));
    }
    loginButton.setEnabled(enabled);
  }
}

/*
 * Subclasses WebView with only a context constructor, so it is created in code rather than
 * inflated from layout XML.
 */
package com.qcloud.cos.base.coslib.login.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that hosts the console sign-in page.
 */
public class LoginWebView extends WebView {

    public LoginWebView(Context context) {
        super(context);
    }
}

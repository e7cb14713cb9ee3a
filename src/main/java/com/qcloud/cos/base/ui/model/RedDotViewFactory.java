/*
 * Creates a RedDotView for a badge, using the context returned by the CosApplication singleton.
 */
package com.qcloud.cos.base.ui.model;

import android.content.Context;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;

public class RedDotViewFactory {
    public static RedDotView createView(RedPointInfo info) {
        CosApplication application = CosApplication.getInstance();
        Context context = application.getContext();
        RedDotView redDotView = new RedDotView(context, info);
        return redDotView;
    }
}

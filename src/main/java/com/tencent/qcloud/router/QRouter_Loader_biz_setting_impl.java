/*
 * Adds one activity route to the supplied map, mapping "/me/feedback" to FeedbackActivity, with
 * that string also kept as the route path.
 */
package com.tencent.qcloud.router;

import com.qcloud.cos.setting.FeedbackActivity;
import com.tencent.qcloud.router.annotation.RouteMeta;
import com.tencent.qcloud.router.core.IRouterLoader;

import java.util.Map;

public class QRouter_Loader_biz_setting_impl implements IRouterLoader {
    @Override
    public void loadInto(Map<String, RouteMeta> routes) {
        routes.put("/me/feedback", RouteMeta.build(RouteMeta.Type.ACTIVITY, FeedbackActivity.class, "/me/feedback"));
    }
}

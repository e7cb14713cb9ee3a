/*
 * Adds one activity route to the map it is given, keying BrowserActivity by "/browser/main" and
 * storing that same string as the route's path.
 */
package com.tencent.qcloud.router;

import com.qcloud.cos.client.BrowserActivity;
import com.tencent.qcloud.router.annotation.RouteMeta;
import com.tencent.qcloud.router.core.IRouterLoader;

import java.util.Map;

public class QRouter_Loader_app implements IRouterLoader {
    @Override
    public void loadInto(Map<String, RouteMeta> routes) {
        routes.put("/browser/main", RouteMeta.build(RouteMeta.Type.ACTIVITY, BrowserActivity.class, "/browser/main"));
    }
}

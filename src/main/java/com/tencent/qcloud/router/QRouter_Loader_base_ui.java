/*
 * Fills the given map with one activity route, "/scan" to ScanActivity; the map key and the stored
 * path are the same string.
 */
package com.tencent.qcloud.router;

import com.qcloud.cos.base.ui.activity.ScanActivity;
import com.tencent.qcloud.router.annotation.RouteMeta;
import com.tencent.qcloud.router.core.IRouterLoader;

import java.util.Map;

public class QRouter_Loader_base_ui implements IRouterLoader {
    @Override
    public void loadInto(Map<String, RouteMeta> routes) {
        routes.put("/scan", RouteMeta.build(RouteMeta.Type.ACTIVITY, ScanActivity.class, "/scan"));
    }
}

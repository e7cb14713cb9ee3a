/*
 * Adds one activity route to the supplied map: "/network/diagnose" points to
 * NetworkDiagnoseActivity, and the same string is recorded as its path.
 */
package com.tencent.qcloud.router;

import com.qcloud.cos.networkprobing.NetworkDiagnoseActivity;
import com.tencent.qcloud.router.annotation.RouteMeta;
import com.tencent.qcloud.router.core.IRouterLoader;

import java.util.Map;

public class QRouter_Loader_network_probing implements IRouterLoader {
    @Override
    public void loadInto(Map<String, RouteMeta> routes) {
        routes.put("/network/diagnose", RouteMeta.build(RouteMeta.Type.ACTIVITY, NetworkDiagnoseActivity.class, "/network/diagnose"));
    }
}

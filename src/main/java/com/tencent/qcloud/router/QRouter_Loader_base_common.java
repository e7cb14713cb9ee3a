/*
 * Adds a single activity route to the given map: "/login/main" leads to LoginActivity, and put
 * replaces any entry already held under that key.
 */
package com.tencent.qcloud.router;

import com.qcloud.cos.base.coslib.login.ui.LoginActivity;
import com.tencent.qcloud.router.annotation.RouteMeta;
import com.tencent.qcloud.router.core.IRouterLoader;

import java.util.Map;

public class QRouter_Loader_base_common implements IRouterLoader {
    @Override
    public void loadInto(Map<String, RouteMeta> routes) {
        routes.put("/login/main", RouteMeta.build(RouteMeta.Type.ACTIVITY, LoginActivity.class, "/login/main"));
    }
}

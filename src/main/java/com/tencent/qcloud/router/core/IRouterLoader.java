/*
 * QRouter instantiates one implementation per module by class name and passes it the shared route
 * map.
 */
package com.tencent.qcloud.router.core;

import com.tencent.qcloud.router.annotation.RouteMeta;

import java.util.Map;

public interface IRouterLoader {
    void loadInto(Map<String, RouteMeta> routes);
}

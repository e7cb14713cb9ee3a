/*
 * Collects fully qualified loader class names in one shared set, created lazily by getInstance.
 */
package com.tencent.qcloud.router.annotation;

import java.util.HashSet;
import java.util.Set;

public class RouterLoaderRepository {
    private Set<String> routerLoaders;
    private static RouterLoaderRepository instance;

    private RouterLoaderRepository() {
        routerLoaders = new HashSet<>();
    }

    public static RouterLoaderRepository getInstance() {
        if (instance == null) {
            synchronized (RouterLoaderRepository.class) {
                if (instance == null) {
                    instance = new RouterLoaderRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live set rather than a copy, so callers' changes alter the repository's
     * contents.
     */
    public Set<String> getRouterLoaders() {
        return routerLoaders;
    }

    /**
     * HashSet ignores a name already present, so repeated inserts keep one entry.
     */
    public void insert(String loaderFullClassName) {
        routerLoaders.add(loaderFullClassName);
    }
}

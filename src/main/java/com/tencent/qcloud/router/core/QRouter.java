/*
 * Lazily created singleton holding a path-to-RouteMeta map that per-module loader classes fill at
 * init. init must run before navigation, because Postcard relies on its context and routes. find
 * and init share the object lock, so a lookup never runs during a load.
 */
package com.tencent.qcloud.router.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.qcloud.router.annotation.RouteMeta;

import java.util.HashMap;
import java.util.Map;

public class QRouter {
    private static final String TAG = "QRouter";
    private static final String LOADER_PACKAGE = "com.tencent.qcloud.router.";
    private static final String[] MODULES = {
            "app", "base_common", "base_ui", "biz_browse_impl", "biz_setting_impl", "network_probing"
    };

    private static volatile QRouter instance;

    private final Map<String, RouteMeta> routes = new HashMap<>();
    private Context context;

    private QRouter() {
    }

    public static QRouter getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (QRouter.class) {
                if (instance == null) {
                    instance = new QRouter();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Application application) {
        // The application context is stored so Postcard can start activities without holding an
        // Activity.
        context = application.getApplicationContext();
        for (String module : MODULES) {
            // Example: module "app" gives com.tencent.qcloud.router.QRouter_Loader_app.
            String name = LOADER_PACKAGE + "QRouter_Loader_" + module;
            try {
                IRouterLoader loader = (IRouterLoader) Class.forName(name).newInstance();
                loader.loadInto(routes);
            } catch (ClassNotFoundException e) {
                // A module without a loader class is skipped with a warning, and the other modules
                // still load.
                Log.w(TAG, "no route loader " + name);
            } catch (IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "cannot load " + name, e);
            }
        }
    }

    public Postcard build(String path) {
        return new Postcard(this, path);
    }

    synchronized RouteMeta find(String path) {
        return routes.get(path);
    }

    Context getContext() {
        return context;
    }
}

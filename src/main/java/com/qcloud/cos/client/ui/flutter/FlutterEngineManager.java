/*
 * Builds and owns the Flutter engines behind the hybrid pages and sends route messages to them.
 * init must run first: it creates the engine group and starts the dashboard engine at once, then
 * posts creation of the backup and shared engines to a Handler. Each engine is cached under an id
 * and given the base method channel. createFragment makes a FlutterFragment subclass whose
 * arguments name one of those cached ids, chosen by route. The fragment later calls sendRoute to
 * send its route and params over its navigation channel.
 */
package com.qcloud.cos.client.ui.flutter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.qcloud.cos.base.ui.CosApplication;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngineManager {

    /**
     * Static and set only by init; createEngine dereferences it, so no engine can be built before
     * init has run.
     */
    private static FlutterEngineGroup engineGroup;

    private <T> T buildFragment(String route, Map<String, Object> params, Class<T> target, RenderMode mode) {
        try {
            // target needs an accessible no-argument constructor and must be a FlutterFragment;
            // any failure here or below is printed and the method returns null.
            FlutterFragment fragment = (FlutterFragment)target.getDeclaredConstructor().newInstance();

            Bundle bundle = new Bundle();
            // Only these two exact routes get their own engines; every other route, such as
            // "/files", uses "shared_engine".
            if (route.equals("/dashboard")) {
                bundle.putString("cached_engine_id", "dashboard_engine");
            } else if (route.equals("/backupList")) {
                bundle.putString("cached_engine_id", "backup_engine");
            } else {
                bundle.putString("cached_engine_id", "shared_engine");
            }

            // Stored as the enum constant's name, so RenderMode.surface becomes "surface".
            bundle.putString("flutterview_render_mode", mode.name());
            bundle.putString("Route", route);

            RouteParams routeParams = new RouteParams();
            routeParams.setParams(params);
            // The map is wrapped in RouteParams so it can travel as a Serializable;
            // BaseFlutterFragment.extractParams unwraps it.
            bundle.putSerializable("params", routeParams);

            fragment.setArguments(bundle);
            return (T)fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setupBaseChannel(DartExecutor executor) {
        MethodChannel methodChannel = new MethodChannel(executor, "base.method.cosbrowser");
        // Every engine gets this channel, so Dart calls on base.method.cosbrowser reach
        // NativeMethodHandler.handleCall whichever engine runs the page.
        methodChannel.setMethodCallHandler((call, result) -> NativeMethodHandler.handleCall(call, result));
    }

    private void createEngine(Application app, String engineId, String initialRoute) {
        // Every engine runs the bundle's main entrypoint; the page it shows depends only on the
        // initial route or on later route messages.
        DartExecutor.DartEntrypoint dartEntrypoint = new DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main");
        FlutterEngine engine = engineGroup.createAndRunEngine(app, dartEntrypoint);

        // The id is the same one buildFragment writes as cached_engine_id, so fragments reuse this
        // running engine instead of starting their own.
        FlutterEngineCache.getInstance().put(engineId, engine);
        // A null route leaves the Dart default route in place, as for the shared engine that
        // serves many routes.
        if (initialRoute != null) {
            engine.getNavigationChannel().setInitialRoute(initialRoute);
        }

        setupBaseChannel(engine.getDartExecutor());
    }

    // 单例
    private static final class EngineHolder {
        static final FlutterEngineManager instance = new FlutterEngineManager();
    }

    public static final FlutterEngineManager getInstance() {
        return EngineHolder.instance;
    }

    public <T> T createFragment(String route, Map<String, Object> params, Class<T> target, RenderMode mode) {
        if (params == null) {
            // A null map becomes an empty one, so RouteParams always carries a map.
            params = new HashMap<>(0);
        }
        return buildFragment(route, params, target, mode);
    }

    public void init(Application app) {
        engineGroup = new FlutterEngineGroup(app);
        createEngine(app, "dashboard_engine", "/dashboard");
        // Only the dashboard engine exists when init returns; the other two are built later, when
        // the posted message runs on the current thread's looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createEngine(app, "backup_engine", "/backupList");
                createEngine(app, "shared_engine", null);
            }
        });
        FlutterMain.startInitialization(app);
    }

    /**
     * 发送到 flutter 进行路由跳转
     */
    public boolean sendRoute(BasicMessageChannel<Object> channel, String route, Map<String, Object> data, Activity activity) {
        // The flag goes into a copy, so the caller's map (the fragment's routeParams) never keeps
        // it for later starts.
        if (CosApplication.getInstance().isDarkModeActivity(activity)) {
            data = data == null ? new HashMap<>(0) : new LinkedHashMap<>(data);
            data.put("dark_mode", true);
        }

        // Builds a query string in the map's iteration order, turning each value into a string;
        // for example "/detail" with {id=5, dark_mode=true} becomes "/detail?id=5&dark_mode=true".
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for(String key : data.keySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(data.get(key));
            }
        }

        // A null or empty map sends the bare route.
        if (sb.length() > 0) {
            route += "?" + sb.toString();
        }
        channel.send(route);
        return true;
    }

}

/*
 * A delegate that Tinker's loader drives in place of the real application. It creates the
 * application class named by reflection and forwards each lifecycle callback to it after running
 * the base Tinker behaviour. onBaseContextAttached runs first: it installs MultiDex, installs
 * Tinker through Bugly Beta, and then reflectively passes the base context to the created
 * instance, so that instance has a context before onCreate.
 */
package com.tencent.cloud.tinkersupport;

import androidx.multidex.MultiDex;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.Keep;

import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.entry.DefaultApplicationLike;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Keep
public class BrowserApplicationLike extends DefaultApplicationLike {

    /**
     * Set only in the constructor; it stays null if loading or instantiating the class fails,
     * because that exception is only printed.
     */
    private Application cosBrowserApp;

    public BrowserApplicationLike(Application application, int tinkerFlags,
                                                  boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                                  long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        try {
            // newInstance needs an accessible no-argument constructor, and the result is not yet
            // attached to any context.
            cosBrowserApp
                    = (Application) Class.forName("com.qcloud.cos.client.COSBrowserApp")
                    .newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before Tinker and before the reflective call, so classes in
        // secondary dex files can be loaded from here on.
        MultiDex.install(base);

        Beta.installTinker(this);
        try {
            // Forward the base context to the real application instance
            Method method = cosBrowserApp.getClass().getMethod("attachBaseContext", Context.class);
            // Lifts Java access checks so the invocation can proceed even where the method would
            // otherwise be inaccessible.
            method.setAccessible(true);
            method.invoke(cosBrowserApp, base);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        cosBrowserApp.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cosBrowserApp.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        cosBrowserApp.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        cosBrowserApp.onTerminate();
        // Bugly's shutdown runs only after onTerminate has been forwarded to the application
        // instance.
        Beta.unInit();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        cosBrowserApp.onTrimMemory(level);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
}

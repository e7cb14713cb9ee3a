// Stand-in for the object-storage foundation's logger (stubs/, see README).
package com.tencent.qcloud.core.logger;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QCloudLogger {
    private static final List<FileLogAdapter> adapters = new CopyOnWriteArrayList<>();

    private QCloudLogger() {
    }

    public static void addAdapter(FileLogAdapter adapter) {
        if (adapter != null && !adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    public static <T> T getAdapter(Class<T> type) {
        for (FileLogAdapter adapter : adapters) {
            if (type.isInstance(adapter)) {
                return type.cast(adapter);
            }
        }
        return null;
    }

    public static void d(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        print(Log.ERROR, tag, format, args);
    }

    private static void print(int priority, String tag, String format, Object... args) {
        String message = format;
        if (format != null && args != null && args.length > 0) {
            try {
                message = String.format(Locale.ENGLISH, format, args);
            } catch (RuntimeException ignored) {
                message = format;
            }
        }
        Log.println(priority, tag, String.valueOf(message));
        for (FileLogAdapter adapter : adapters) {
            adapter.log(priority, tag, String.valueOf(message));
        }
    }
}

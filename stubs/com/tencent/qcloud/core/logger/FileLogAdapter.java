// Stand-in for the object-storage foundation's file log writer: one log file a day in a folder (stubs/, see README).
package com.tencent.qcloud.core.logger;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileLogAdapter {
    private static final Map<String, FileLogAdapter> instances = new HashMap<>();
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    private final File folder;

    private FileLogAdapter(File folder) {
        this.folder = folder;
    }

    /** Log files go to files/log/{folderName} under the app's files dir. */
    public static synchronized FileLogAdapter getInstance(Context context, String folderName) {
        File folder = new File(new File(context.getFilesDir(), "log"), folderName);
        String key = folder.getAbsolutePath();
        FileLogAdapter adapter = instances.get(key);
        if (adapter == null) {
            adapter = new FileLogAdapter(folder);
            instances.put(key, adapter);
        }
        return adapter;
    }

    synchronized void log(int priority, String tag, String message) {
        Date now = new Date();
        folder.mkdirs();
        File file = new File(folder, new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(now) + ".log");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(now) + " "
                    + LEVELS[Math.max(0, Math.min(priority, LEVELS.length - 1))] + "/" + tag + ": " + message + "\n");
        } catch (IOException ignored) {
        }
    }

    /** Newest first, at most {@code limit} files. */
    public File[] getLogFilesDesc(int limit) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".log"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
        return Arrays.copyOf(files, Math.min(limit, files.length));
    }
}

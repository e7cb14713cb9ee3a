/*
 * Renames a file by putting the current default-time-zone time, shifted by a given number of
 * seconds, between its base name and extension in the form "_yyMMdd_HHmmss".
 */
package com.qcloud.cos.base.coslib.api.strategy;

import com.qcloud.cos.base.ui.util.PathUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimestampRenameStrategy implements SimpleRenameStrategy {

    private int delta;
    public TimestampRenameStrategy(int delta) {
        // The seconds are kept as milliseconds so they can be added straight to
        // System.currentTimeMillis().
        this.delta = delta * 1000;
    }
    @Override
    public String rename(String name) {
        String[] split = PathUtils.splitExtension(name);
        String filename = split[0];
        String extension = split[1];
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyMMdd_HHmmss", Locale.US);
        String format = dateFormat.format(System.currentTimeMillis() + delta);
        return filename.concat(format).concat(extension);
    }
}

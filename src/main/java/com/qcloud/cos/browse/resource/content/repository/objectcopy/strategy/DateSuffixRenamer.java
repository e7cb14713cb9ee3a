/*
 * Makes a new name by putting the current local time, formatted as _yyMMdd_HHmmss, plus the suffix
 * field before the last dot, or at the end when the name has no dot.
 */
package com.qcloud.cos.browse.resource.content.repository.objectcopy.strategy;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateSuffixRenamer implements RenameStrategy2 {

    private String suffix = "";

    private String timestamp() {
        return new SimpleDateFormat("_yyMMdd_HHmmss", Locale.US)
                .format(System.currentTimeMillis());
    }

    @Override
    public String rename(String name) {
        int dot = name.lastIndexOf(".");
        // A name like ".env" has its dot at 0, so the result is the stamp followed by ".env".
        if (dot >= 0) {
            return name.substring(0, dot)
                    .concat(timestamp()).concat(suffix)
                    .concat(name.substring(dot));
        } else {
            return name.concat(timestamp()).concat(suffix);
        }
    }
}

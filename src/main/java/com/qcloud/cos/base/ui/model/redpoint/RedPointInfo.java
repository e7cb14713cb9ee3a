/*
 * Plain record for one red point row with public fields, compared for list diffing. Two items are
 * the same when their paths match, and their contents are equal when type, number and modify time
 * all match.
 */
package com.qcloud.cos.base.ui.model.redpoint;

import com.qcloud.cos.base.ui.model.RedDotType;
import com.qcloud.cos.base.ui.util.ListDiffUtils;

import java.util.Locale;

/**
 * Red point record stored in the RedPointInfo table, keyed by path.
 */
public class RedPointInfo implements ListDiffUtils.Diffable<RedPointInfo> {
    /**
     * Path, the key of the record.
     */
    public String path;

    /**
     * Red point type.
     */
    public RedDotType type;

    /**
     * Number of red point.
     */
    public int number;

    /**
     * Modify time.
     */
    public long modifyTime;

    public RedPointInfo(String path, RedDotType type, int number, long modifyTime) {
        this.path = path;
        this.type = type;
        this.number = number;
        this.modifyTime = modifyTime;
    }

    @Override
    public boolean areContentsEqual(RedPointInfo other) {
        if (other == null) {
            return false;
        }
        // path is not compared here; areItemsSame handles it.
        return type == other.type
                && number == other.number
                && modifyTime == other.modifyTime;
    }

    @Override
    public boolean areItemsSame(RedPointInfo other) {
        if (other == null) {
            return false;
        }
        // Needs a non-null path on this record; the other record's path may be null.
        return path.equals(other.path);
    }

    @Override
    public String toString() {
        // Formatted with the default locale; modifyTime is not included in the output.
        return String.format(Locale.getDefault(), "path is %s, type is %d, number is %d",
                path, type.getCode(), number);
    }
}

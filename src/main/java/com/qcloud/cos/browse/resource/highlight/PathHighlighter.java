/*
 * Colors the part of a file name that a search hit covers. The hit range is measured on the full
 * path, so the code splits the path into parent and file name, drops one trailing slash from the
 * name, and shifts the range left by the parent length.
 */
package com.qcloud.cos.browse.resource.highlight;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.R;

public class PathHighlighter {

    public static SpannableStringBuilder buildHighlight(String path, int[] matchPos) {
        // An empty or inverted range returns null rather than an unstyled builder, so callers must
        // handle null.
        if (matchPos[0] >= matchPos[1]) {
            return null;
        }
        String parentPath = PathUtils.getParentPath(path);
        String fileName = PathUtils.getFileName(path);
        if (fileName.endsWith("/")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(fileName);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                CosApplication.getInstance().getResources().getColor(R.color.HIGHLIGHT));
        // 命中范围基于完整路径，需减去父路径长度换算到文件名上
        if (matchPos[0] >= parentPath.length() && matchPos[1] > matchPos[0]) {
            // For example, a parent length of 5 and a range of [7, 9] color name characters 2 and
            // 3. A range that starts inside the parent path leaves the name unstyled.
            builder.setSpan(colorSpan, matchPos[0] - parentPath.length(), matchPos[1] - parentPath.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

}

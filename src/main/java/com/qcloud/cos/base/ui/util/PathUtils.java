/*
 * Splits slash-separated keys and paths into parent and name, and names into base and extension.
 * All the path splits go through nameStart, which treats one trailing slash as part of the name.
 * The other helpers do literal replacement, name validation, null-tolerant ordering of strings and
 * lists, non-empty checks, list logging and query-string building, where a null value gives
 * "key=". The path helpers do not accept null and throw on it.
 */
package com.qcloud.cos.base.ui.util;

import com.qcloud.cos.base.ui.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Helpers for object keys and local paths separated by "/". A folder key ends with "/"; its name
 * keeps that separator, so getParentPath(path) + getFileName(path) always gives path back.
 */
public class PathUtils {

    /**
     * Skips one trailing slash, then finds the slash before it; the name begins just after that
     * slash. For "a/b/", end is 3 and lastIndexOf('/', 2) is 1, so the name starts at 2 and is
     * "b/". With no earlier slash the start is 0, so the whole path is the name; "/" and "" both
     * give 0.
     */
    private static int nameStart(String path) {
        int end = path.endsWith("/") ? path.length() - 1 : path.length();
        return path.lastIndexOf('/', end - 1) + 1;
    }

    /**
     * "a/b/c.txt" gives "c.txt", "a/b/" gives "b/", "c.txt" gives "c.txt".
     */
    public static String getFileName(String path) {
        return path.substring(nameStart(path));
    }

    /**
     * "a/b/c.txt" gives "a/b/", "a/b/" gives "a/", "c.txt" gives "".
     */
    public static String getParentPath(String path) {
        return path.substring(0, nameStart(path));
    }

    /**
     * Returns {parent path, name}.
     */
    public static String[] splitPath(String path) {
        int start = nameStart(path);
        return new String[]{path.substring(0, start), path.substring(start)};
    }

    /**
     * Returns {base name, extension with its dot}: "a.tar.gz" gives {"a.tar", ".gz"}. A name
     * without a dot, or whose only dot is the first character, has the extension "".
     */
    public static String[] splitExtension(String name) {
        int dot = name.lastIndexOf('.');
        // A result of 0 or less covers both no dot (-1) and a leading dot, so ".gitignore" keeps
        // the whole name as its base and has no extension.
        if (dot <= 0) {
            return new String[]{name, ""};
        }
        return new String[]{name.substring(0, dot), name.substring(dot)};
    }

    /**
     * The extension of the last path element with its dot, such as ".jpg"; "/" for a folder key
     * and "" for a name without an extension.
     */
    public static String getExtension(String path) {
        // Checked first because otherwise a folder named "b.d/" would yield ".d/" as its
        // extension.
        if (path.endsWith("/")) {
            return "/";
        }
        return splitExtension(getFileName(path))[1];
    }

    /**
     * Replaces the first occurrence of target, taken literally rather than as a pattern.
     */
    public static String replaceFirst(String text, String target, String replacement) {
        // indexOf matches literally, unlike String.replaceFirst, which treats the target as a
        // regular expression. An empty target matches at 0, so the replacement is prepended.
        int index = text.indexOf(target);
        if (index < 0) {
            return text;
        }
        return text.substring(0, index) + replacement + text.substring(index + target.length());
    }

    /**
     * A name is valid when it is not empty, has at most maxLength characters and holds no "/".
     */
    public static boolean isValidName(String name, int maxLength) {
        // length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
        // as two toward maxLength.
        return name != null && name.length() > 0 && name.length() <= maxLength
                && !name.contains("/");
    }

    /**
     * Null sorts before any string; two nulls are equal.
     */
    public static int compareStrings(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : -1;
        }
        if (rhs == null) {
            return 1;
        }
        // Case-sensitive ordering by UTF-16 code unit.
        return lhs.compareTo(rhs);
    }

    /**
     * Compares element by element, then by size. Null sorts before any list.
     */
    public static int compareLists(List<String> lhs, List<String> rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : -1;
        }
        if (rhs == null) {
            return 1;
        }
        // A list that is a prefix of a longer one sorts first: ["a"] against ["a", "b"] gives -1.
        int size = Math.min(lhs.size(), rhs.size());
        for (int i = 0; i < size; i++) {
            int result = compareStrings(lhs.get(i), rhs.get(i));
            if (result != 0) {
                return result;
            }
        }
        return lhs.size() - rhs.size();
    }

    /**
     * An empty argument list gives true.
     */
    public static boolean allNotEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return false;
            }
        }
        return true;
    }

    public static void logList(String tag, List<?> list) {
        if (list == null) {
            LogHelper.debug(tag, "list: null");
            return;
        }
        LogHelper.debug(tag, "list size: %d", list.size());
        for (Object item : list) {
            LogHelper.debug(tag, "%s", item);
        }
    }

    /**
     * "k1=v1&k2=v2" in the map's iteration order, each key and value URL-encoded when encode is
     * set.
     */
    public static String buildQuery(Map<String, String> params, boolean encode) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            appendPair(builder, entry.getKey(), entry.getValue(), encode);
        }
        return builder.toString();
    }

    /**
     * Like buildQuery, but takes the keys in the order given and their values from params.
     */
    public static String buildQueryFromKeys(List<String> keys, Map<String, String> params,
            boolean encode) {
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            appendPair(builder, key, params.get(key), encode);
        }
        return builder.toString();
    }

    private static void appendPair(StringBuilder builder, String key, String value,
            boolean encode) {
        // The key and "=" are always written, so the builder has text after the first pair, and
        // every later pair is prefixed with "&".
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(encode ? urlEncode(key) : key).append('=');
        // A null value, such as a key that buildQueryFromKeys finds absent from params, leaves
        // "key=" with nothing after it.
        if (value != null) {
            builder.append(encode ? urlEncode(value) : value);
        }
    }

    private static String urlEncode(String text) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20". UTF-8 is
            // always supported, so the catch only satisfies the checked exception.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

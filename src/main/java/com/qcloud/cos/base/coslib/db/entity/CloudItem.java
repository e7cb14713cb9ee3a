/*
 * Holds one row of a cloud object listing, ready for list diffing. Each item is identified by a
 * composite fullPath of the form "bucket#region?path". The main constructor builds that path,
 * tries to parse the given time as UTC and stamps cacheTime with the current clock. It also
 * derives cacheKey with ObjectListing.buildPrefix from the parent folder, which ties the item to
 * its folder's listing. Identity uses fullPath alone, while the content check compares only the
 * visible fields.
 */
package com.qcloud.cos.base.coslib.db.entity;

import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.util.PathUtils;

import f.d.a.a.l.util.TimeUtils;

import java.text.ParseException;
import java.util.Locale;

public class CloudItem implements DiffableItem<CloudItem> {
    public String fullPath;
    public String name;
    public String subtitle;
    public String modifyTime;
    public long size;
    public long cacheTime;
    public String cacheKey;
    public String remark;
    public String tag;
    public boolean selected;
    public int state;

    public CloudItem(String bucket, String region, String path, String modifyTime, long size, String remark, String tag) {
        // The path is split into its parent and file name, which the next constructor joins again
        // as parent + name.
        this(bucket, region, PathUtils.getParentPath(path), PathUtils.getFileName(path), modifyTime, size, remark, tag);
    }

    public CloudItem(String bucket, String region, String parent, String name, String eTag, long size, String url, String tags) {
        String childPath = parent + name;
        // With bucket "b", region "r", parent "dir/" and name "f", fullPath becomes "b#r?dir/f".
        fullPath = buildFullPath(bucket, region, childPath);
        this.name = name;
        // If parseUtc throws a ParseException, the raw string is stored instead, so a bad time
        // still shows up as text.
        try {
            this.modifyTime = TimeUtils.parseUtc(eTag);
        } catch (ParseException e) {
            e.printStackTrace();
            this.modifyTime = eTag;
        }

        this.size = size;
        this.cacheTime = System.currentTimeMillis();
        this.remark = url;
        this.tag = tags;
        // The key uses the same "region?path" format as ObjectListing.prefix, built from the
        // parent of childPath.
        this.cacheKey = ObjectListing.buildPrefix(region, PathUtils.getParentPath(childPath));
        this.selected = false;
        this.state = 0;
        subtitle = "";
    }

    /**
     * Restores a stored row with its fields taken as given; selection, state and subtitle are
     * reset.
     */
    public CloudItem(String fullPath, String name, String modifyTime, long size, long cacheTime, String remark, String tag, String cacheKey) {
        this.fullPath = fullPath;
        this.name = name;
        this.modifyTime = modifyTime;
        this.size = size;
        this.cacheTime = cacheTime;
        this.remark = remark;
        this.cacheKey = cacheKey;
        this.tag = tag;
        this.selected = false;
        this.state = 0;
        subtitle = "";
    }

    public static String buildFullPath(String bucket, String region, String path) {
        return String.format(Locale.ENGLISH, "%s#%s?%s", bucket, region, path);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[fullPath = %s, name = %s, modifyTime = %s, size = %d]", fullPath, name, modifyTime, size);
    }

    /**
     * Returns everything after the first '?', so "b#r?dir/f" gives "dir/f". Without a '?' it
     * returns an empty string.
     */
    public String getQuery() {
        int index = fullPath.indexOf("?");
        if (index >= 0) {
            return fullPath.substring(index + 1);
        } else {
            return "";
        }
    }

    @Override
    public boolean areItemsTheSame(CloudItem newItem) {
        if (newItem == null) {
            return false;
        }
        return fullPath.equals(newItem.fullPath);
    }

    /**
     * A null member gives false. remark, tag, cacheTime and cacheKey are not compared, so a change
     * in only those fields does not count as a content change.
     */
    @Override
    public boolean areContentsTheSame(CloudItem member) {
        if (member == null) {
            return false;
        }

        return name.equals(member.name)
                && modifyTime.equals(member.modifyTime)
                && subtitle.equals(member.subtitle)
                && size == member.size
                && selected == member.selected
                && state == member.state;
    }

    @Override
    public Object payload(CloudItem oldMember) {
        return null;
    }

    /**
     * equals and hashCode both use only fullPath, which keeps the two consistent in hash-based
     * collections.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CloudItem && fullPath.equals(((CloudItem) obj).fullPath);
    }

    @Override
    public int hashCode() {
        return fullPath.hashCode();
    }
}

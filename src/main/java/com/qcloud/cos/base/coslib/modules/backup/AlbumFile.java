/*
 * Describes one photo or video from the device album and derives two values from it: a stable id
 * from its uri and timestamps, and an upload name built from the channel name, the file name and
 * today's date. All fields are set once in the constructor.
 */
package com.qcloud.cos.base.coslib.modules.backup;

import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.HashUtils;

import app.channel.core.util.ChannelUtils;

import java.util.Locale;

public class AlbumFile {

    private String fileId;

    private AlbumFileType type;

    private String uri;

    private String name;

    private long createTime;

    private long modifyTime;

    private long size;

    private String path;

    public AlbumFile(AlbumFileType type, String uri, String displayName, long size,
                     long modifyTime, long createTime, String path) {
        this.type = type;
        this.uri = uri;
        this.name = displayName;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.size = size;
        this.path = path;

        // Locale.ENGLISH keeps the numbers in ASCII digits, so the id does not change with the
        // device locale; uri a, createTime 12 and modifyTime 3 hash the text a123.
        String sign = String.format(Locale.ENGLISH, "%s%d%d", uri, createTime, modifyTime);
        this.fileId = HashUtils.sha256(sign);
    }

    public String getId() {
        return fileId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public AlbumFileType getFileType() {
        return type;
    }

    public String buildDisplayName() {
        // {{渠道名}}_{{原文件名}}_{{日期}}{{扩展名}}
        int dotIndex = name.indexOf('.');
        // Splits at the first dot, so IMG.v2.jpg gives IMG and .v2.jpg, and a name with no dot
        // gets an empty extension; the date is the current time, not the file's.
        String mChannelName = ChannelUtils.getChannelName();
        String nameWithoutDot = dotIndex >= 0 ? name.substring(0, dotIndex) : name;
        String ext = dotIndex < 0 ? "" : name.substring(dotIndex);
        return String.format("%s_%s_%s%s", mChannelName, nameWithoutDot,
                DateUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd"), ext);
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the same value as getModifyTime.
     */
    public long getDate() {
        return modifyTime;
    }

    @Override
    public String toString() {
        return "AlbumFile{" +
                "fileId='" + fileId + "'name='" + name + '\'' +
                ", type=" + type +
                ", uri='" + uri + '\'' +
                '}';
    }
}

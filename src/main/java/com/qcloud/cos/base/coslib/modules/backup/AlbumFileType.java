/*
 * Enumerates the two album media kinds, each paired with a lower-case type string.
 */
package com.qcloud.cos.base.coslib.modules.backup;

public enum AlbumFileType {
    /**
     * 照片
     */
    PHOTO("photo"),

    /**
     * 视频
     */
    VIDEO("video");

    private String type;

    AlbumFileType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Matches case-insensitively; null or any unknown string falls back to PHOTO.
     */
    public static AlbumFileType fromType(String type) {
        if (PHOTO.getType().equalsIgnoreCase(type)) {
            return PHOTO;
        } else if (VIDEO.getType().equalsIgnoreCase(type)) {
            return VIDEO;
        }
        return PHOTO;
    }
}

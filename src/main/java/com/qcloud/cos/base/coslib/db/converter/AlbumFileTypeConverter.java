/*
 * Converts an AlbumFileType to its type string and back, with AlbumFileType.fromType doing the
 * reverse lookup, so the type can be stored as text.
 */
package com.qcloud.cos.base.coslib.db.converter;

import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;

public class AlbumFileTypeConverter {

    public AlbumFileType toAlbumFileType(String type) {
        return AlbumFileType.fromType(type);
    }

    public String toTypeString(AlbumFileType albumFileType) {
        return albumFileType.getType();
    }
}

// Stand-in for the object-storage SDK's storage class values (stubs/, see README).
package com.tencent.cos.xml.common;

/**
 * Storage classes carry their names, and fromString matches them case-insensitively, giving null
 * otherwise.
 */
public enum COSStorageClass {
    STANDARD("STANDARD"),
    STANDARD_IA("STANDARD_IA"),
    MAZ_STANDARD("MAZ_STANDARD"),
    MAZ_STANDARD_IA("MAZ_STANDARD_IA"),
    INTELLIGENT_TIERING("INTELLIGENT_TIERING"),
    ARCHIVE("ARCHIVE"),
    DEEP_ARCHIVE("DEEP_ARCHIVE");

    private final String storageClass;

    COSStorageClass(String storageClass) {
        this.storageClass = storageClass;
    }

    public String getStorageClass() {
        return storageClass;
    }

    /** The class named by the text (case ignored), null for an unknown name. */
    public static COSStorageClass fromString(String text) {
        for (COSStorageClass value : values()) {
            if (value.storageClass.equalsIgnoreCase(text)) {
                return value;
            }
        }
        return null;
    }
}

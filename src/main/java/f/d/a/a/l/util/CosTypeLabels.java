/*
 * Turns raw ACL, storage class and server-side encryption values into display labels. Each method
 * compares its input case-insensitively against the known values and returns a localized string
 * resource on a match. Anything unrecognized is returned unchanged, so new values still show as
 * their raw text.
 */
package f.d.a.a.l.util;

import android.content.res.Resources;

import com.qcloud.cos.base.ui.R;

public class CosTypeLabels {

    /**
     * For example, "PUBLIC-READ" matches the second branch and returns the acl_public_read string,
     * while "authenticated-read" is returned as it is.
     */
    public static String getAclLabel(Resources resources, String aclStr) {
        if ("private".equalsIgnoreCase(aclStr)) {
            return resources.getString(R.string.acl_private);
        } else if ("public-read".equalsIgnoreCase(aclStr)) {
            return resources.getString(R.string.acl_public_read);
        } else if ("public-read-write".equalsIgnoreCase(aclStr)) {
            return resources.getString(R.string.acl_public_read_write);
        } else if ("default".equalsIgnoreCase(aclStr)) {
            return resources.getString(R.string.acl_default);
        }
        // equalsIgnoreCase returns false for null, so a null aclStr reaches this line and null is
        // returned.
        return aclStr;
    }

    /**
     * Each name is compared whole, so "STANDARD_IA" does not match the "STANDARD" branch and gets
     * its own label.
     */
    public static String getStorageClassLabel(Resources resources, String storageClassStr) {
        if ("STANDARD".equalsIgnoreCase(storageClassStr)) {
            return resources.getString(R.string.storage_standard);
        } else if ("STANDARD_IA".equalsIgnoreCase(storageClassStr)) {
            return resources.getString(R.string.storage_standard_ia);
        } else if ("ARCHIVE".equalsIgnoreCase(storageClassStr)) {
            return resources.getString(R.string.storage_archive);
        } else if ("MAZ_STANDARD".equalsIgnoreCase(storageClassStr)) {
            return resources.getString(R.string.storage_maz_standard);
        } else if ("MAZ_STANDARD_IA".equalsIgnoreCase(storageClassStr)) {
            return resources.getString(R.string.storage_maz_standard_ia);
        } else if ("DEEP_ARCHIVE".equalsIgnoreCase(storageClassStr)) {
            return resources.getString(R.string.storage_deep_archive);
        } else if ("INTELLIGENT_TIERING".equalsIgnoreCase(storageClassStr)) {
            return resources.getString(R.string.storage_intelligent_tiering);
        } else if ("MAZ_INTELLIGENT_TIERING".equalsIgnoreCase(storageClassStr)) {
            return resources.getString(R.string.storage_maz_intelligent_tiering);
        }
        return storageClassStr;
    }

    /**
     * Only NONE is localized. The encryption names come back in a fixed uppercase spelling, so an
     * input of "sse-kms" displays as "SSE-KMS".
     */
    public static String getSseLabel(Resources resources, String sseStr) {
        if ("NONE".equalsIgnoreCase(sseStr)) {
            return resources.getString(R.string.sse_none);
        } else if ("SSE-C".equalsIgnoreCase(sseStr)) {
            return "SSE-C";
        } else if ("SSE-COS".equalsIgnoreCase(sseStr)) {
            return "SSE-COS";
        } else if ("SSE-KMS".equalsIgnoreCase(sseStr)) {
            return "SSE-KMS";
        }
        return sseStr;
    }
}

/*
 * Holds per-object upload settings: storage class, canned ACL, encryption choice, tags, user
 * metadata and extra headers. getRequestHeaders turns them into one header map. newDefault gives
 * the STANDARD class and the default ACL with no encryption.
 */
package com.qcloud.cos.base.coslib.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.common.COSStorageClass;
import com.tencent.cos.xml.common.ServerEncryptType;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class COSObjectDetail implements Serializable {
    @SerializedName("storageClass")
    public String storageClass;
    @SerializedName("globalAcl")
    public String globalAcl;
    @SerializedName("serverEncrypt")
    public String serverEncrypt;
    @SerializedName("tags")
    public Map<String, String> tags;
    @SerializedName("metaData")
    public Map<String, String> metaData;
    /**
     * Base of the map built by getRequestHeaders; entries from the typed fields override
     * same-named ones.
     */
    public Map<String, String> headers;

    /**
     * The three maps start empty, so getRequestHeaders needs no null checks unless a field is
     * later set to null.
     */
    public COSObjectDetail(String storageClass, String globalAcl, String serverEncrypt) {
        this.storageClass = storageClass;
        this.globalAcl = globalAcl;
        this.serverEncrypt = serverEncrypt;
        this.tags = new HashMap<>();
        this.metaData = new HashMap<>();
        this.headers = new HashMap<>();
    }

    public static COSObjectDetail newDefault() {
        return new COSObjectDetail(
                COSStorageClass.STANDARD.getStorageClass(),
                COSACL.DEFAULT.getAcl(),
                null
        );
    }

    public static COSObjectDetail newDefault(String storageClass) {
        return new COSObjectDetail(
                storageClass,
                COSACL.DEFAULT.getAcl(),
                null
        );
    }

    public Map<String, String> getRequestHeaders() {
        // Copied so the returned map can be changed without altering headers.
        Map<String, String> map = new HashMap<>(headers);

        if (!TextUtils.isEmpty(storageClass)) {
            map.put("x-cos-storage-class", storageClass);
        }
        if (!TextUtils.isEmpty(globalAcl)) {
            map.put("x-cos-acl", globalAcl);
        }
        // Only the SSE_COS type, matched ignoring case, adds the AES256 header. Any other value,
        // including null, adds nothing.
        if (ServerEncryptType.SSE_COS.getType().equalsIgnoreCase(serverEncrypt)) {
            map.put("x-cos-server-side-encryption", "AES256");
        }
        // Keys and values are form-encoded as UTF-8, so a space becomes "+". Keys are used as
        // given, with no prefix added, and a null value throws NullPointerException.
        for (Map.Entry<String, String> entry : metaData.entrySet()) {
            try {
                map.put(URLEncoder.encode(entry.getKey(), "utf-8"),
                        URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // The JVM always supports UTF-8, so this branch is not expected to run; if it did,
                // the entry would be skipped.
                e.printStackTrace();
            }
        }

        return map;
    }
}

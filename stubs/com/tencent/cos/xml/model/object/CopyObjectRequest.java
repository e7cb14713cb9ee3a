// Stand-in for the object-storage SDK's server-side object copy request (stubs/, see README).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.common.COSStorageClass;
import com.tencent.cos.xml.common.MetaDataDirective;
import com.tencent.cos.xml.exception.CosXmlClientException;

import java.util.ArrayList;
import java.util.Collections;

public class CopyObjectRequest extends ObjectRequest {
    private final CopySourceStruct copySourceStruct;
    private MetaDataDirective metaDataDirective = MetaDataDirective.COPY;

    public CopyObjectRequest(String bucket, String cosPath, CopySourceStruct copySourceStruct) {
        super(bucket, cosPath);
        this.copySourceStruct = copySourceStruct;
    }

    public CopySourceStruct getCopySource() {
        return copySourceStruct;
    }

    /**
     * This stub only stores the directive; the SDK's request also sends it as the
     * x-cos-metadata-directive header, which this class never adds.
     */
    public void setCopyMetaDataDirective(MetaDataDirective metaDataDirective) {
        this.metaDataDirective = metaDataDirective;
    }

    public MetaDataDirective getCopyMetaDataDirective() {
        return metaDataDirective;
    }

    public void setCosStorageClass(COSStorageClass storageClass) {
        if (storageClass != null) {
            put("x-cos-storage-class", storageClass.getStorageClass());
        }
    }

    public void setCOSServerSideEncryption() {
        put("x-cos-server-side-encryption", "AES256");
    }

    public void setCOSServerSideEncryptionWithKMS(String customerMasterKeyId, String encryptContext) {
        put("x-cos-server-side-encryption", "cos/kms");
        if (customerMasterKeyId != null) {
            put("x-cos-server-side-encryption-cos-kms-key-id", customerMasterKeyId);
        }
        if (encryptContext != null) {
            put("x-cos-server-side-encryption-context", encryptContext);
        }
    }

    /**
     * The key goes into the header as given, with no key-MD5 header; the SDK's request
     * base64-encodes the key and adds its MD5.
     */
    public void setCOSServerSideEncryptionWithCustomerKey(String customerKey) throws CosXmlClientException {
        put("x-cos-server-side-encryption-customer-algorithm", "AES256");
        put("x-cos-server-side-encryption-customer-key", customerKey);
    }

    public void setXCOSMeta(String key, String value) {
        put(key.startsWith("x-cos-meta-") ? key : "x-cos-meta-" + key, value);
    }

    private void put(String name, String value) {
        requestHeaders.put(name, new ArrayList<>(Collections.singletonList(value)));
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    public static class CopySourceStruct {
        public String appid;
        public String bucket;
        public String region;
        public String cosPath;
        public String versionId;

        public CopySourceStruct(String bucket, String region, String cosPath) {
            this(null, bucket, region, cosPath, null);
        }

        public CopySourceStruct(String appid, String bucket, String region, String cosPath) {
            this(appid, bucket, region, cosPath, null);
        }

        public CopySourceStruct(String appid, String bucket, String region, String cosPath, String versionId) {
            this.appid = appid;
            this.bucket = bucket;
            this.region = region;
            this.cosPath = cosPath;
            this.versionId = versionId;
        }
    }
}

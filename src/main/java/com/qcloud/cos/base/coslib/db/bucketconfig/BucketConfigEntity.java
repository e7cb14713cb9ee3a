/*
 * Holds one bucket's preferred download and upload domains for a user and region, as a record with
 * public fields. The create factory sets both domain types to DEFAULT_SOURCE and both domain
 * strings to null. The full constructor sets every field except the two booleans, which stay
 * false. toString prints every field except those two flags.
 */
package com.qcloud.cos.base.coslib.db.bucketconfig;

public class BucketConfigEntity {
    public String userId;
    public String region;
    public String bucket;

    /**
     * 首选下载域名
     */
    public DomainType preferDownloadDomainType;
    /**
     * Paired with preferDownloadDomainType; create leaves it null.
     */
    public String preferDownloadDomain;

    /**
     * 首选上传域名
     */
    public DomainType preferUploadDomainType;
    public String preferUploadDomain;

    /**
     * No constructor sets this flag or isEnabled, so both start false until assigned.
     */
    public boolean isPreferred;

    public boolean isEnabled;
    public BucketConfigEntity(String userId, String region, String bucket,
                              DomainType preferDownloadDomainType,
                              String preferDownloadDomain,
                              DomainType preferUploadDomainType,
                              String preferUploadDomain) {

        this.userId = userId;
        this.region = region;
        this.bucket = bucket;
        this.preferDownloadDomainType = preferDownloadDomainType;
        this.preferDownloadDomain = preferDownloadDomain;
        this.preferUploadDomainType = preferUploadDomainType;
        this.preferUploadDomain = preferUploadDomain;
    }

    /**
     * Example: create(u, r, b) gives DEFAULT_SOURCE for both types and null for both domains.
     */
    public static BucketConfigEntity create(String userId, String region, String bucket) {
        return new BucketConfigEntity(userId, region, bucket,
                DomainType.DEFAULT_SOURCE, null, DomainType.DEFAULT_SOURCE, null);
    }

    @Override
    public String toString() {
        return "BucketConfigEntity{" +
                "userId='" + userId + '\'' +
                ", region='" + region + '\'' +
                ", bucket='" + bucket + '\'' +
                ", preferDownloadDomainType=" + preferDownloadDomainType +
                ", preferDownloadDomain='" + preferDownloadDomain + '\'' +
                ", preferUploadDomainType=" + preferUploadDomainType +
                ", preferUploadDomain='" + preferUploadDomain + '\'' +
                '}';
    }
}

/*
 * One row of a bucket listing: an object version, a delete marker or a common prefix. The
 * factories tell these apart with type "version", "delete_marker" or "common_prefixes". Each
 * factory fills the fields its kind does not carry with empty strings, zero or false rather than
 * null. The constructor stores its arguments unchanged.
 */
package com.qcloud.cos.base.coslib.db.objectlist;

public class ObjectListItem {
  public String userId;
  public String region;
  public String bucket;
  public String key;

  public String owner;
  public boolean isLatest;
  public String etag;
  public String versionId;
  public long size;
  public String lastModified;
  /**
   * The constructor takes any text here; only the three factories fix it to one of their three
   * values.
   */
  public String type;

  public ObjectListItem(String userId, String region, String bucket, String key, String owner, boolean isLatest, String etag,
                        String versionId, long size, String lastModified, String type) {
    this.userId = userId;
    this.region = region;
    this.bucket = bucket;
    this.key = key;
    this.owner = owner;
    this.isLatest = isLatest;
    this.etag = etag;
    this.versionId = versionId;
    this.size = size;
    this.lastModified = lastModified;
    this.type = type;
  }

  public static ObjectListItem version(String userId,
                                       String region,
                                       String bucket,
                                       String key,
                                       String owner,
                                       boolean isLatest,
                                       String etag,
                                       String versionId,
                                       long size,
                                       String lastModified) {

    // A null owner becomes "", so this factory never stores a null owner. etag and versionId pass
    // through unchanged and may be null.
    String ownerName = owner != null ? owner : "";
    return new ObjectListItem(userId, region, bucket, key,
            ownerName,
            isLatest,
            etag,
            versionId,
            size,
            lastModified,
            "version"
    );
  }

  /**
   * A delete marker carries no content, so etag and versionId are "" and size is 0. owner gets the
   * same null-to-"" handling as in version.
   */
  public static ObjectListItem deleteMarker(String userId,
                                            String region,
                                            String bucket,
                                            String key,
                                            String owner,
                                            boolean isLatest,
                                            String lastModified) {
    String ownerName = owner != null ? owner : "";
    return new ObjectListItem(userId, region, bucket, key,
            ownerName,
            isLatest,
            "",
            "",
            0,
            lastModified,
            "delete_marker"
    );
  }

  /**
   * A prefix is only a key. owner, etag, versionId and lastModified are "", size is 0 and isLatest
   * is false.
   */
  public static ObjectListItem commonPrefixes(String userId,
                                              String region,
                                              String bucket,
                                              String key) {
    return new ObjectListItem(userId, region, bucket, key,
            "",
            false,
            "",
            "",
            0,
            "",
            "common_prefixes"
    );
  }

}

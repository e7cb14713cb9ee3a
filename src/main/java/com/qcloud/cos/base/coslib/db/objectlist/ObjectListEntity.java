/*
 * Collects one bucket listing's items together with its etag, last-modified time and truncation
 * flag. mergeFrom folds later pages into it.
 */
package com.qcloud.cos.base.coslib.db.objectlist;

import java.util.LinkedList;
import java.util.List;

public class ObjectListEntity {
  public String userId;
  public String region;
  public String bucket;

  public String etag;
  public String lastModified;
  public boolean isTruncated;

  public List<ObjectListItem> items;

  public ObjectListEntity(String userId, String region, String bucket, String etag,
                          String lastModified, boolean isTruncated) {
    this.userId = userId;
    this.region = region;
    this.bucket = bucket;
    this.etag = etag;
    this.lastModified = lastModified;
    this.isTruncated = isTruncated;
    // Starts empty. addItem and mergeFrom only append, so items stay in insertion order.
    this.items = new LinkedList<>();
  }

  public void addItem(ObjectListItem item) {
    this.items.add(item);
  }

  /**
   * Does nothing when other is null or belongs to a different user, region or bucket. A null
   * userId, region or bucket on other throws NullPointerException. Otherwise the incoming page's
   * metadata replaces this object's, and its items are appended.
   */
  public void mergeFrom(ObjectListEntity other) {
    if (other == null) {
      return;
    }

    if (!other.userId.equals(this.userId)
    || !other.region.equals(this.region)
    || !other.bucket.equals(this.bucket)) {
      return;
    }

    this.etag = other.etag;
    this.lastModified = other.lastModified;
    this.isTruncated = other.isTruncated;
    this.items.addAll(other.items);
  }
}

package com.qcloud.cos.base.coslib.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.qcloud.cos.base.coslib.api.COSUri;

import image.url.MogrChain;
import image.url.op.ImageOp;

/**
 * Cache key for a thumbnail. getCacheKey() ignores the URL given to super, so URLs that differ but
 * share etag and size give the same id.
 */
public class CosThumbnailKey extends GlideUrl {
  private COSUri uri;
  private int width;
  private int height;

  public CosThumbnailKey(String string, COSUri uri, int width, int height) {
    super(string);
    this.uri = uri;
    this.width = width;
    this.height = height;
  }

  @Override
  public String getCacheKey() {
    return buildId(uri, width, height);
  }

  public COSUri getUri() {
    return uri;
  }

  /**
   * Example: etag "e1" with three ops q1, q2, q3 gives "e1+q1+q2+q3". deleteCharAt drops the
   * leading "+". A null etag appends "null". This uses createOptions, so it matches the ops
   * applied in getUrl.
   */
  private String buildId(COSUri uri, int width, int height) {
    StringBuilder idBuilder = new StringBuilder();
    idBuilder.append("+").append(uri.etag);
    MogrChain options = CosObjectLoader.createOptions(width, height);
    for (ImageOp op : options.getOps()) {
      idBuilder.append("+").append(op.toQueryString());
    }
    idBuilder.deleteCharAt(0);

    return idBuilder.toString();
  }
}

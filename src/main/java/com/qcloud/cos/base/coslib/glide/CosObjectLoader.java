/*
 * Glide loader that turns a COSUri into a thumbnail fetch. It gets the object's thumbnail URL from
 * the URL provider and adds the image operations from createOptions, sized to the request. The
 * result is wrapped in a CosThumbnailKey and handed to the GlideUrl loader, which does the fetch.
 */
package com.qcloud.cos.base.coslib.glide;

import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.qcloud.cos.base.coslib.api.COSUri;

import app.bucket.ComponentHolder;
import image.url.ImageUrlBuilder;
import image.url.MogrChain;
import image.url.type.ImageFormat;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class CosObjectLoader extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader<COSUri> {
  private final ModelLoader<GlideUrl, InputStream> modelLoader;

  public CosObjectLoader(ModelLoader<GlideUrl, InputStream> modelLoader) {
    super(modelLoader);
    this.modelLoader = modelLoader;
  }

  @Override
  public boolean handles(COSUri cosUri) {
    // Accepts every COSUri without checking any field.
    return true;
  }

  @Override
  public ModelLoader.LoadData<InputStream> buildLoadData(COSUri cosUri,
                                                   int width,
                                                   int height,
                                                   Options options) {
    String url = getUrl(cosUri, width, height, options);

    // When the URL is null or empty, this returns null instead of load data.
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    CosThumbnailKey thumbnailKey = new CosThumbnailKey(url, cosUri, width, height);
    // The key carries the URL to fetch and also the COSUri used for its cache id.
    return modelLoader.buildLoadData(thumbnailKey, width, height, options);
  }

  /**
   * If the provider's URL can't be parsed, the stack trace is printed and the raw string is
   * returned without image operations.
   */
  protected String getUrl(COSUri cosUri,
                            int width,
                            int height,
                            Options options) {
    String url = ComponentHolder.getInstance().getUrlProvider()
            .accessThumbnailUrl(cosUri.region, cosUri.bucket, cosUri.key, cosUri.versionId);

    URL urlObj = null;
    try {
      urlObj = new URL(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    if (urlObj != null) {
      MogrChain chain = createOptions(width, height);
      ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder();
      urlObj = imageUrlBuilder.buildUrl(urlObj, chain).getUrl();
      url = urlObj.toString();
    }

    return url;
  }

  /**
   * CosThumbnailKey also calls this to build its cache id, so any change here alters both the
   * fetched URL and the key.
   */
  public static MogrChain createOptions(int width, int height) {
    MogrChain options = new MogrChain();
    options.addThumbnail(width, height);
    options.addFormat(ImageFormat.WEBP);
    options.addAutoOrient();

    return options;
  }
}

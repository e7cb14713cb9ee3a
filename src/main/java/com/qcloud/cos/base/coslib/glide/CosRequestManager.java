package com.qcloud.cos.base.coslib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Hands out CosRequestBuilder and keeps options as CosRequestOptions so the narrowing casts in
 * both classes hold.
 */
public class CosRequestManager extends RequestManager {
  public CosRequestManager(com.bumptech.glide.Glide glide,
                           Lifecycle lifecycle,
                           RequestManagerTreeNode requestTracker,
                           Context context) {
    super(glide, lifecycle, requestTracker, context);
  }

  /**
   * Every builder made here is a CosRequestBuilder. The casts in asBitmap, asDrawable and load hold only if
   * super creates its builders through this method.
   */
  @Override
  public <ResourceType> CosRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
    return new CosRequestBuilder<>(glide, this, resourceType, context);
  }

  @Override
  public CosRequestBuilder<Bitmap> asBitmap() {
    return (CosRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  public CosRequestBuilder<Drawable> asDrawable() {
    return (CosRequestBuilder<Drawable>) super.asDrawable();
  }

  @Override
  public CosRequestBuilder<Drawable> load(Drawable drawable) {
    return (CosRequestBuilder<Drawable>) super.load(drawable);
  }

  @Override
  public CosRequestBuilder<Drawable> load(Uri uri) {
    return (CosRequestBuilder<Drawable>) super.load(uri);
  }

  @Override
  public CosRequestBuilder<Drawable> load(Object model) {
    return (CosRequestBuilder<Drawable>) super.load(model);
  }

  @Override
  public CosRequestBuilder<Drawable> load(String string) {
    return (CosRequestBuilder<Drawable>) super.load(string);
  }

  /**
   * Options of another class are copied into a new CosRequestOptions through apply(...). That lets the
   * casts in CosRequestOptions succeed later, and leaves the caller's object untouched.
   */
  @Override
  protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
    if (options instanceof CosRequestOptions) {
      super.setRequestOptions(options);
    } else {
      CosRequestOptions cosOptions = new CosRequestOptions().apply(options);
      super.setRequestOptions(cosOptions);
    }
  }
}

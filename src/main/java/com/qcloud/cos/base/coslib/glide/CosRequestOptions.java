/*
 * Final RequestOptions subclass whose option setters return CosRequestOptions, so chained calls
 * keep that type. Most overrides cast super's result, which holds while RequestOptions returns
 * this object or a clone of it. lock instead discards super's result and returns this.
 * CosRequestManager copies options of any other class into a new instance through apply.
 */
package com.qcloud.cos.base.coslib.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class CosRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
  @Override
  public CosRequestOptions skipMemoryCache(boolean loggingEnabled) {
    // The flag passed as loggingEnabled decides whether the memory cache is skipped.
    return (CosRequestOptions) super.skipMemoryCache(loggingEnabled);
  }

  @Override
  public CosRequestOptions transform(Transformation<Bitmap> aTransformation) {
    return (CosRequestOptions) super.transform(aTransformation);
  }

  @Override
  public CosRequestOptions useAnimationPool(boolean doNotAnimate) {
    return (CosRequestOptions) super.useAnimationPool(doNotAnimate);
  }

  @Override
  public CosRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> sizeOptions) {
    // Copies the fields set on the given options into this object; this is how CosRequestManager
    // converts plain RequestOptions.
    return (CosRequestOptions) super.apply(sizeOptions);
  }

  @Override
  public CosRequestOptions autoClone() {
    // After autoClone, later setters act on a copy, so a setter's result may differ from this
    // object. The cast still holds because that copy comes from clone.
    return (CosRequestOptions) super.autoClone();
  }

  @Override
  public CosRequestOptions clone() {
    return (CosRequestOptions) super.clone();
  }

  @Override
  public CosRequestOptions decode(Class<?> resourceClass) {
    return (CosRequestOptions) super.decode(resourceClass);
  }

  @Override
  public CosRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (CosRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public CosRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (CosRequestOptions) super.downsample(downsampleStrategy);
  }

  @Override
  public CosRequestOptions error(Drawable drawable) {
    return (CosRequestOptions) super.error(drawable);
  }

  @Override
  public CosRequestOptions lock() {
    super.lock();
    // Once locked, setters called on this object throw IllegalStateException unless autoClone was
    // used.
    return this;
  }

  @Override
  public CosRequestOptions onlyRetrieveFromCache(boolean b) {
    // With true, a load that misses every cache fails instead of fetching.
    return (CosRequestOptions) super.onlyRetrieveFromCache(b);
  }

  @Override
  public CosRequestOptions optionalCenterCrop() {
    return (CosRequestOptions) super.optionalCenterCrop();
  }

  @Override
  public CosRequestOptions optionalCenterInside() {
    return (CosRequestOptions) super.optionalCenterInside();
  }

  @Override
  public CosRequestOptions optionalFitCenter() {
    return (CosRequestOptions) super.optionalFitCenter();
  }

  @Override
  public CosRequestOptions override(int overrideWidth, int overrideHeight) {
    // Sizes are in pixels; for example, override(200, 100) asks for a 200 by 100 target.
    return (CosRequestOptions) super.override(overrideWidth, overrideHeight);
  }

  @Override
  public CosRequestOptions placeholder(Drawable errorDrawable) {
    // The drawable passed as errorDrawable becomes the placeholder.
    return (CosRequestOptions) super.placeholder(errorDrawable);
  }

  @Override
  public CosRequestOptions priority(Priority priority) {
    return (CosRequestOptions) super.priority(priority);
  }

  @Override
  public <Y> CosRequestOptions set(Option<Y> option, Y value) {
    // Setting an Option that is already present replaces its value.
    return (CosRequestOptions) super.set(option, value);
  }

  @Override
  public CosRequestOptions signature(com.bumptech.glide.load.Key signature) {
    return (CosRequestOptions) super.signature(signature);
  }

  @Override
  public CosRequestOptions sizeMultiplier(float sizeMultiplier) {
    // Glide rejects multipliers outside 0 to 1.
    return (CosRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }
}

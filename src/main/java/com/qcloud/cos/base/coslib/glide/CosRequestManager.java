package com.qcloud.cos.base.coslib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.k;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.o.m;

/**
 * Hands out CosRequestBuilder and keeps options as CosRequestOptions so the narrowing casts in
 * both classes hold.
 */
public class CosRequestManager extends k {
  public CosRequestManager(com.bumptech.glide.c_2 glide,
                           h_2 lifecycle,
                           m requestTracker,
                           Context context) {
    super(glide, lifecycle, requestTracker, context);
  }

  /**
   * Every builder made here is a CosRequestBuilder. The casts in j, k, p, q, r and s hold only if
   * super creates its builders through this method.
   */
  @Override
  public <ResourceType> CosRequestBuilder<ResourceType> i(Class<ResourceType> resourceType) {
    return new CosRequestBuilder<>(b, this, resourceType, c);
  }

  @Override
  public CosRequestBuilder<Bitmap> j() {
    return (CosRequestBuilder<Bitmap>) super.j();
  }

  @Override
  public CosRequestBuilder<Drawable> k() {
    return (CosRequestBuilder<Drawable>) super.k();
  }

  @Override
  public CosRequestBuilder<Drawable> p(Drawable drawable) {
    return (CosRequestBuilder<Drawable>) super.p(drawable);
  }

  @Override
  public CosRequestBuilder<Drawable> q(Uri uri) {
    return (CosRequestBuilder<Drawable>) super.q(uri);
  }

  @Override
  public CosRequestBuilder<Drawable> r(Object model) {
    return (CosRequestBuilder<Drawable>) super.r(model);
  }

  @Override
  public CosRequestBuilder<Drawable> s(String string) {
    return (CosRequestBuilder<Drawable>) super.s(string);
  }

  /**
   * Options of another class are copied into a new CosRequestOptions through a(...). That lets the
   * casts in CosRequestOptions succeed later, and leaves the caller's object untouched.
   */
  @Override
  protected void x(com.bumptech.glide.r.f_2 options) {
    if (options instanceof CosRequestOptions) {
      super.x(options);
    } else {
      CosRequestOptions cosOptions = new CosRequestOptions().a(options);
      super.x(cosOptions);
    }
  }
}

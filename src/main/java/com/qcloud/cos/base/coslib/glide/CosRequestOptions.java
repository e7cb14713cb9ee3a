package com.qcloud.cos.base.coslib.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.n;
import com.bumptech.glide.load.q.d.l;

/**
 * Each override only narrows the return type to CosRequestOptions. A cast throws
 * ClassCastException if super returns another class. CosRequestManager wraps foreign options so
 * these casts hold.
 */
public final class CosRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {
  @Override
  public CosRequestOptions Z(boolean loggingEnabled) {
    return (CosRequestOptions) super.Z(loggingEnabled);
  }

  @Override
  public CosRequestOptions a0(m<Bitmap> aTransformation) {
    return (CosRequestOptions) super.a0(aTransformation);
  }

  @Override
  public CosRequestOptions e0(boolean doNotAnimate) {
    return (CosRequestOptions) super.e0(doNotAnimate);
  }

  @Override
  public CosRequestOptions a(com.bumptech.glide.r.a<?> sizeOptions) {
    return (CosRequestOptions) super.a(sizeOptions);
  }

  /**
   * The cast holds only when super returns this instance or a copy of the same class.
   */
  @Override
  public CosRequestOptions b() {
    return (CosRequestOptions) super.b();
  }

  /**
   * The chain relies on super.clone keeping the runtime class. Otherwise this cast and every later
   * chained cast fail.
   */
  @Override
  public CosRequestOptions clone() {
    return (CosRequestOptions) super.clone();
  }

  @Override
  public CosRequestOptions d(Class<?> resourceClass) {
    return (CosRequestOptions) super.d(resourceClass);
  }

  @Override
  public CosRequestOptions e(n diskCacheStrategy) {
    return (CosRequestOptions) super.e(diskCacheStrategy);
  }

  @Override
  public CosRequestOptions f(l downsampleStrategy) {
    return (CosRequestOptions) super.f(downsampleStrategy);
  }

  @Override
  public CosRequestOptions g(Drawable drawable) {
    return (CosRequestOptions) super.g(drawable);
  }

  /**
   * Returns this directly and ignores the value super returns.
   */
  @Override
  public CosRequestOptions J() {
    super.J();
    return this;
  }

  @Override
  public CosRequestOptions K(boolean b) {
    return (CosRequestOptions) super.K(b);
  }

  @Override
  public CosRequestOptions L() {
    return (CosRequestOptions) super.L();
  }

  @Override
  public CosRequestOptions M() {
    return (CosRequestOptions) super.M();
  }

  @Override
  public CosRequestOptions N() {
    return (CosRequestOptions) super.N();
  }

  @Override
  public CosRequestOptions Q(int overrideWidth, int overrideHeight) {
    return (CosRequestOptions) super.Q(overrideWidth, overrideHeight);
  }

  @Override
  public CosRequestOptions R(Drawable errorDrawable) {
    return (CosRequestOptions) super.R(errorDrawable);
  }

  @Override
  public CosRequestOptions S(g_2 priority) {
    return (CosRequestOptions) super.S(priority);
  }

  @Override
  public <Y> CosRequestOptions W(h_2<Y> option, Y value) {
    return (CosRequestOptions) super.W(option, value);
  }

  @Override
  public CosRequestOptions X(com.bumptech.glide.load.g_2 signature) {
    return (CosRequestOptions) super.X(signature);
  }

  @Override
  public CosRequestOptions Y(float sizeMultiplier) {
    return (CosRequestOptions) super.Y(sizeMultiplier);
  }
}

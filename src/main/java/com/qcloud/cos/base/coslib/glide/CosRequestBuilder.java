package com.qcloud.cos.base.coslib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.g_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.k;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.n;
import com.bumptech.glide.load.q.d.l;

/**
 * Overrides narrow return types so chained calls stay CosRequestBuilder. The constructor is
 * package-private and is reached through CosRequestManager.i. Casting overrides throw
 * ClassCastException if super returns a different class. The ones that return this keep chaining
 * on this instance whatever super returned.
 */
public class CosRequestBuilder<TranscodeType> extends j_2<TranscodeType> implements Cloneable {
    CosRequestBuilder(com.bumptech.glide.c_2 glide,
                             k requestManager,
                             Class<TranscodeType> transcodeClass,
                             Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public CosRequestBuilder<TranscodeType> a(com.bumptech.glide.r.a<?> requestOptions) {
        return (CosRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    /**
     * The casts after a clone hold only if super.clone keeps the runtime class CosRequestBuilder.
     */
    @Override
    public CosRequestBuilder<TranscodeType> clone() {
        return (CosRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public CosRequestBuilder<TranscodeType> d(Class<?> resourceClass) {
        return (CosRequestBuilder<TranscodeType>) super.d(resourceClass);
    }

    @Override
    public CosRequestBuilder<TranscodeType> e(n diskCacheStrategy) {
        return (CosRequestBuilder<TranscodeType>) super.e(diskCacheStrategy);
    }

    @Override
    public CosRequestBuilder<TranscodeType> f(l downsampleStrategy) {
        return (CosRequestBuilder<TranscodeType>) super.f(downsampleStrategy);
    }

    @Override
    public CosRequestBuilder<TranscodeType> g(Drawable drawable) {
        return (CosRequestBuilder<TranscodeType>) super.g(drawable);
    }

    @Override
    public CosRequestBuilder<TranscodeType> s0(Drawable drawable) {
        return (CosRequestBuilder<TranscodeType>) super.s0(drawable);
    }

    /**
     * Ignores super's return and goes on with this builder.
     */
    @Override
    public CosRequestBuilder<TranscodeType> t0(Uri uri) {
        super.t0(uri);
        return this;
    }

    /**
     * Same as t0: the result from super is dropped and this is returned.
     */
    @Override
    public CosRequestBuilder<TranscodeType> u0(Object model) {
        super.u0(model);
        return this;
    }

    @Override
    public CosRequestBuilder<TranscodeType> v0(String string) {
        super.v0(string);
        return this;
    }

    @Override
    public CosRequestBuilder<TranscodeType> K(boolean b) {
        return (CosRequestBuilder<TranscodeType>) super.K(b);
    }

    @Override
    public CosRequestBuilder<TranscodeType> L() {
        return (CosRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    public CosRequestBuilder<TranscodeType> M() {
        return (CosRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    public CosRequestBuilder<TranscodeType> N() {
        return (CosRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    public CosRequestBuilder<TranscodeType> Q(int width, int height) {
        return (CosRequestBuilder<TranscodeType>) super.Q(width, height);
    }

    @Override
    public CosRequestBuilder<TranscodeType> R(Drawable drawable) {
        return (CosRequestBuilder<TranscodeType>) super.R(drawable);
    }

    @Override
    public CosRequestBuilder<TranscodeType> S(g_2 priority) {
        return (CosRequestBuilder<TranscodeType>) super.S(priority);
    }

    @Override
    public <Y> CosRequestBuilder<TranscodeType> W(h_2<Y> option, Y value) {
        return (CosRequestBuilder<TranscodeType>) super.W(option, value);
    }

    @Override
    public CosRequestBuilder<TranscodeType> X(com.bumptech.glide.load.g_2 value) {
        return (CosRequestBuilder<TranscodeType>) super.X(value);
    }

    @Override
    public CosRequestBuilder<TranscodeType> Y(float sizeMultiplier) {
        return (CosRequestBuilder<TranscodeType>) super.Y(sizeMultiplier);
    }

    @Override
    public CosRequestBuilder<TranscodeType> Z(boolean loggingEnabled) {
        return (CosRequestBuilder<TranscodeType>) super.Z(loggingEnabled);
    }

    /**
     * Returns this, not super's result, so the builder passed in is not what gets returned.
     */
    @Override
    public CosRequestBuilder<TranscodeType> y0(j_2<TranscodeType> request) {
        super.y0(request);
        return this;
    }

    @Override
    public CosRequestBuilder<TranscodeType> a0(m<Bitmap> transformation) {
        return (CosRequestBuilder<TranscodeType>) super.a0(transformation);
    }

    @Override
    public CosRequestBuilder<TranscodeType> e0(boolean doNotAnimate) {
        return (CosRequestBuilder<TranscodeType>) super.e0(doNotAnimate);
    }

    /**
     * Returns this, so further chaining acts on the same instance.
     */
    @Override
    public CosRequestBuilder<TranscodeType> f0(com.bumptech.glide.r.e_2<TranscodeType> requestListener) {
        super.f0(requestListener);
        return this;
    }
}

/*
 * RequestBuilder subclass whose chainable methods return CosRequestBuilder, so a request started
 * from CosRequestManager keeps this type through options, load, thumbnail and listener calls.
 * Every override leaves the real work to RequestBuilder and changes only the declared return type.
 * TranscodeType is the resource the request finally delivers, such as Bitmap from asBitmap or
 * Drawable from asDrawable.
 */
package com.qcloud.cos.base.coslib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Overrides narrow return types so chained calls stay CosRequestBuilder. The constructor is
 * package-private and is reached through CosRequestManager.as. Casting overrides throw
 * ClassCastException if super returns a different class. The ones that return this keep chaining
 * on this instance whatever super returned.
 */
public class CosRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * transcodeClass goes to super unchanged and fixes the type the finished request decodes to.
     */
    CosRequestBuilder(com.bumptech.glide.Glide glide,
                             RequestManager requestManager,
                             Class<TranscodeType> transcodeClass,
                             Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public CosRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder's options; the cast expects super to return a
        // CosRequestBuilder.
        return (CosRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public CosRequestBuilder<TranscodeType> clone() {
        // The cast holds when super.clone copies through Object.clone, which keeps the runtime
        // class.
        return (CosRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public CosRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (CosRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public CosRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // The strategy controls which of the original or transformed data is written to the disk
        // cache.
        return (CosRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public CosRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (CosRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public CosRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (CosRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    public CosRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (CosRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public CosRequestBuilder<TranscodeType> load(Uri uri) {
        super.load(uri);
        return this;
    }

    /**
     * Same as load(Uri): the result from super is dropped and this is returned.
     */
    @Override
    public CosRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public CosRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    @Override
    public CosRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean b) {
        // With true, a request that finds no cached copy fails instead of fetching.
        return (CosRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(b);
    }

    @Override
    public CosRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (CosRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public CosRequestBuilder<TranscodeType> optionalCenterInside() {
        return (CosRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public CosRequestBuilder<TranscodeType> optionalFitCenter() {
        return (CosRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public CosRequestBuilder<TranscodeType> override(int width, int height) {
        // Sizes are in pixels and reach the loader as width and height. For example, override(200,
        // 100) gives CosObjectLoader a 200 by 100 thumbnail request.
        return (CosRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public CosRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (CosRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public CosRequestBuilder<TranscodeType> priority(Priority priority) {
        // Priority only orders this request against others that are waiting; it does not change
        // what is loaded.
        return (CosRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> CosRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // Values are keyed by Option, so setting the same Option again replaces the earlier value.
        return (CosRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public CosRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key value) {
        return (CosRequestBuilder<TranscodeType>) super.signature(value);
    }

    @Override
    public CosRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size; Glide accepts only values from 0 to 1.
        return (CosRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public CosRequestBuilder<TranscodeType> skipMemoryCache(boolean loggingEnabled) {
        // The flag passed as loggingEnabled decides whether the memory cache is skipped for this
        // request.
        return (CosRequestBuilder<TranscodeType>) super.skipMemoryCache(loggingEnabled);
    }

    @Override
    public CosRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> request) {
        // The given builder supplies a smaller result that is shown until the main load finishes.
        super.thumbnail(request);
        return this;
    }

    @Override
    public CosRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (CosRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public CosRequestBuilder<TranscodeType> useAnimationPool(boolean doNotAnimate) {
        // The flag passed as doNotAnimate turns use of the animation pool on when true.
        return (CosRequestBuilder<TranscodeType>) super.useAnimationPool(doNotAnimate);
    }

    @Override
    public CosRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // In Glide this replaces any listener set earlier on the builder rather than adding
        // another one.
        super.listener(requestListener);
        return this;
    }
}

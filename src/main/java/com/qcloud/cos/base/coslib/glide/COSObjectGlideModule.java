/*
 * Sets up the app's Glide: it registers a loader so a COSUri model loads as an InputStream through
 * CosObjectLoaderFactory. It also places the disk cache in the app's internal cache directory.
 */
package com.qcloud.cos.base.coslib.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.qcloud.cos.base.coslib.api.COSUri;

import java.io.InputStream;

@com.bumptech.glide.annotation.GlideModule
public class COSObjectGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        // append adds this loader after Glide's existing loaders and does not replace any of them.
        registry.append(COSUri.class, InputStream.class, new CosObjectLoaderFactory());
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        super.applyOptions(context, builder);
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context));
    }
}

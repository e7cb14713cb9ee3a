package com.qcloud.cos.base.coslib.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.qcloud.cos.base.coslib.api.COSUri;

import java.io.InputStream;

public class CosObjectLoaderFactory implements ModelLoaderFactory<COSUri, InputStream> {
    @Override
    public ModelLoader<COSUri, InputStream> build(MultiModelLoaderFactory factory) {
        // Thumbnail fetches go to the loader for GlideUrl keys, which receives the CosThumbnailKey
        // built in CosObjectLoader.
        ModelLoader<GlideUrl, InputStream> modelLoader = factory.build(GlideUrl.class, InputStream.class);
        return new CosObjectLoader(modelLoader);
    }

    @Override
    public void teardown() {
    }
}

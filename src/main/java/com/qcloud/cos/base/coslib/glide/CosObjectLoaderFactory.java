package com.qcloud.cos.base.coslib.glide;

import com.bumptech.glide.load.p.g_2;
import com.bumptech.glide.load.p.n;
import com.bumptech.glide.load.p.o;
import com.bumptech.glide.load.p.r;
import com.qcloud.cos.base.coslib.api.COSUri;

import java.io.InputStream;

public class CosObjectLoaderFactory implements o<COSUri, InputStream> {
    @Override
    public n<COSUri, InputStream> b(r factory) {
        // Thumbnail fetches go to the loader for g_2 keys, which receives the CosThumbnailKey
        // built in CosObjectLoader.
        n<g_2, InputStream> modelLoader = factory.d(g_2.class, InputStream.class);
        return new CosObjectLoader(modelLoader);
    }
}

package com.qcloud.cos.base.coslib.glide;

import android.content.Context;

import com.bumptech.glide.i_2;
import com.qcloud.cos.base.coslib.api.COSUri;

import java.io.InputStream;

public class COSObjectGlideModule extends com.bumptech.glide.p.a {
    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, i_2 registry) {
        // Pairs COSUri models producing InputStream with CosObjectLoaderFactory, which supplies
        // CosObjectLoader.
        registry.o(COSUri.class, InputStream.class, new CosObjectLoaderFactory());
    }

    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        super.b(context, builder);
        builder.b(new com.bumptech.glide.load.o.e_2(context));
    }
}

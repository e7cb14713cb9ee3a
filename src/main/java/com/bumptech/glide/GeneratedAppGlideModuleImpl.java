/*
 * Plugs the app's COSObjectGlideModule into Glide by forwarding options, component registration
 * and the manifest-parsing switch to one instance of it. It also supplies a RequestManagerFactory,
 * so every RequestManager Glide creates is a CosRequestManager. Because getRequestManagerFactory
 * is package-private in GeneratedAppGlideModule, this class has to stay in the com.bumptech.glide
 * package to override it.
 */
package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.qcloud.cos.base.coslib.glide.COSObjectGlideModule;
import com.qcloud.cos.base.coslib.glide.CosRequestManager;
import java.util.Collections;
import java.util.Set;

@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final COSObjectGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new COSObjectGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // The delegate decides whether Glide also reads modules declared in the manifest.
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // No module class is excluded from Glide's set.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Called by RequestManagerRetriever each time it needs a manager for a lifecycle, so every
    // manager shares this construction path.
    return new RequestManagerRetriever.RequestManagerFactory() {
      @Override
      @NonNull
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new CosRequestManager(glide, lifecycle, treeNode, context);
      }
    };
  }
}

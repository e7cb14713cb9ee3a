/*
 * Builds the transfer component from an AppContextModule and wires all its providers once, in
 * ComponentImpl's constructor. The Context provider feeds the MediaObservers provider, which in
 * turn feeds the TransferController provider, while the repository provider comes from
 * TransferRepositoryProvider.getInstance(). Every provider except the context one is wrapped in
 * DoubleCheck, so each accessor returns the same object on every call to one component.
 */
package com.qcloud.cos.transfer.di;

import android.content.Context;

import com.qcloud.cos.transfer.backup.TransferController;
import com.qcloud.cos.transfer.backup.TransferControllerFactory;
import com.qcloud.cos.transfer.backup.media.observer.MediaObservers;
import com.qcloud.cos.transfer.backup.media.observer.MediaObserversFactory;
import com.qcloud.cos.transfer.ui.TransferRepository;
import com.qcloud.cos.transfer.ui.TransferRepositoryProvider;

import app.di.AppContextModule;
import app.di.ContextFactory;

public final class TransferComponentFactory {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppContextModule module;

    private Builder() {}

    public TransferComponent build() {
      // Falls back to a fresh AppContextModule when none was set, so ComponentImpl always receives
      // a module.
      if (this.module == null) {
        this.module = new AppContextModule();
      }
      return new ComponentImpl(this.module);
    }
  }

  private static final class ComponentImpl implements TransferComponent {

    private javax.inject.Provider<Context> context;
    private javax.inject.Provider<MediaObservers> cache;
    private javax.inject.Provider<TransferRepository> repositoryProvider;
    private javax.inject.Provider<TransferController> transferManagerProvider;

    private ComponentImpl(AppContextModule module) {
      initialize(module);
    }

    @SuppressWarnings("unchecked")
    private void initialize(AppContextModule module) {
      this.context = ContextFactory.create(module);
      // Memoized, so the controller provider and any later use of cache share one MediaObservers
      // created from the module's Context.
      this.cache = dagger.internal.DoubleCheck.provider(MediaObserversFactory.create(context));
      this.repositoryProvider = dagger.internal.DoubleCheck.provider(TransferRepositoryProvider.getInstance());
      this.transferManagerProvider = dagger.internal.DoubleCheck.provider(TransferControllerFactory.create(cache));
    }

    @Override
    public TransferRepository transferRepository() {
      return this.repositoryProvider.get();
    }

    @Override
    public TransferController transferManager() {
      return this.transferManagerProvider.get();
    }
  }
}

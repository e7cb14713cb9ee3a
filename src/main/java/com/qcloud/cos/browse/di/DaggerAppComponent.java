/*
 * Implements AppComponent by wiring providers directly: builder().build() creates an
 * AppComponentImpl whose constructor wraps four factories in DoubleCheck providers. Each getter
 * calls get() on its provider. The first call creates the repository through its factory, and
 * later calls on the same component return that cached instance. Components built separately hold
 * separate providers and therefore separate instances, so AppComponentHolder keeps a single
 * component.
 */
package com.qcloud.cos.browse.di;

import com.qcloud.cos.browse.repository.DomainRepository;
import com.qcloud.cos.browse.repository.DomainRepositoryFactory;
import com.qcloud.cos.browse.resource.SharedFileHandler;
import com.qcloud.cos.browse.resource.SharedFileHandlerProvider;
import com.qcloud.cos.browse.resource.repository.AccessPathRepository;
import com.qcloud.cos.browse.resource.repository.AccessPathRepositoryFactory;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;
import com.qcloud.cos.browse.resource.repository.ResourceRepositoryFactory;

public final class DaggerAppComponent {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {}

        /**
         * The builder takes no arguments; build() only constructs the implementation.
         */
        public AppComponent build() {
            return new AppComponentImpl();
        }
    }

    private static final class AppComponentImpl implements AppComponent {
        private javax.inject.Provider<DomainRepository> domainRepository;

        private javax.inject.Provider<ObjectRepository> bucketRepository;

        private javax.inject.Provider<SharedFileHandler> taskRepository;

        private javax.inject.Provider<AccessPathRepository> requestRepository;

        private AppComponentImpl() {
            initialize();
        }

        private void initialize() {
            // DoubleCheck.provider memoizes the wrapped factory. A factory such as
            // DomainRepositoryFactory, whose get() makes a new object each time, therefore yields
            // one instance per component.
            this.bucketRepository = dagger.internal.DoubleCheck.provider(ResourceRepositoryFactory.getInstance());

            this.requestRepository = dagger.internal.DoubleCheck.provider(AccessPathRepositoryFactory.getInstance());

            this.domainRepository = dagger.internal.DoubleCheck.provider(DomainRepositoryFactory.create());

            this.taskRepository = dagger.internal.DoubleCheck.provider(SharedFileHandlerProvider.getInstance());
        }

        @Override
        public DomainRepository getDomainRepository() {
            return domainRepository.get();
        }

        @Override
        public ObjectRepository getBucketRepository() {
            return bucketRepository.get();
        }

        @Override
        public SharedFileHandler getTaskRepository() {
            return taskRepository.get();
        }

        @Override
        public AccessPathRepository getRequestRepository() {
            return requestRepository.get();
        }
    }
}

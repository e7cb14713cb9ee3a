/*
 * Supplies ObjectRepository to Dagger. get delegates to create, which builds a new repository on
 * every call, while the factory itself is one lazily created instance.
 */
package com.qcloud.cos.browse.resource.repository;

import dagger.internal.Factory;

public final class ResourceRepositoryFactory implements Factory<ObjectRepository> {
    @Override
    public ObjectRepository get() {
        return create();
    }

    public static ResourceRepositoryFactory getInstance() {
        return ResourceRepositoryFactory.Holder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static final class Holder {
        private static final ResourceRepositoryFactory INSTANCE = new ResourceRepositoryFactory();
    }

    public static ObjectRepository create() {
        return new ObjectRepository();
    }
}

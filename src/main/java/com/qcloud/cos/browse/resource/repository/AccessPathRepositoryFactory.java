/*
 * Supplies AccessPathRepository to Dagger. get delegates to create, which builds a new repository
 * on every call, while the factory itself is one lazily created instance held in Holder.
 */
package com.qcloud.cos.browse.resource.repository;

import dagger.internal.Factory;

public final class AccessPathRepositoryFactory implements Factory<AccessPathRepository> {
    @Override
    public AccessPathRepository get() {
        return create();
    }

    public static AccessPathRepositoryFactory getInstance() {
        return AccessPathRepositoryFactory.Holder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static final class Holder {
        private static final AccessPathRepositoryFactory INSTANCE = new AccessPathRepositoryFactory();
    }

    public static AccessPathRepository create() {
        return new AccessPathRepository();
    }
}

/*
 * Single shared factory held by a lazy holder class. get() builds a new DomainRepository on every
 * call, so instances are shared only through the DoubleCheck wrapper in DaggerAppComponent.
 */
package com.qcloud.cos.browse.repository;

public final class DomainRepositoryFactory implements dagger.internal.Factory<DomainRepository> {

    private static final class InstanceHolder {
        private static final DomainRepositoryFactory INSTANCE = new DomainRepositoryFactory();
    }

    public static DomainRepositoryFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static DomainRepository newInstance() {
        return new DomainRepository();
    }

    @Override
    public DomainRepository get() {
        return newInstance();
    }
}

/*
 * Supplies BucketConfigManager instances for dependency injection: one shared factory is created
 * lazily through a holder class on the first getInstance call, and each get call builds a new
 * manager.
 */
package app.bucket;

import dagger.internal.Factory;

public final class BucketConfigManagerFactory implements Factory<BucketConfigManager> {
    private static final class Holder {
        private static final BucketConfigManagerFactory instance = new BucketConfigManagerFactory();
    }

    public static BucketConfigManagerFactory getInstance() {
        return Holder.instance;
    }

    public static BucketConfigManager newInstance() {
        return new BucketConfigManager();
    }

    @Override
    public BucketConfigManager get() {
        return newInstance();
    }
}

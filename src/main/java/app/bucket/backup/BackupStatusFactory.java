/*
 * Supplies BackupStatus for dependency injection. A single factory is created lazily through a
 * holder class on the first getInstance call, while get and newInstance build a new BackupStatus
 * on each call.
 */
package app.bucket.backup;

import dagger.internal.Factory;

public final class BackupStatusFactory implements Factory<BackupStatus> {
    private static final class Holder {
        private static final BackupStatusFactory instance = new BackupStatusFactory();
    }

    public static BackupStatusFactory getInstance() {
        return Holder.instance;
    }

    public static BackupStatus newInstance() {
        return new BackupStatus();
    }

    @Override
    public BackupStatus get() {
        return newInstance();
    }
}

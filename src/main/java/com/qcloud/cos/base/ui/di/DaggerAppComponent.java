/*
 * Wires the app's dependency graph by hand: the builder supplies a DatabaseModule, and the
 * component wraps each module factory in DoubleCheck. As a result the database and each DAO or
 * manager is built once, on first request, and then reused. The DAO factories all read the one
 * cached database provider, so every object handed out sits on the same CommonDb.
 */
package com.qcloud.cos.base.ui.di;

import com.qcloud.cos.base.ui.CommonDb;
import com.qcloud.cos.base.ui.reddot.data.RedDotStoreFactory;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;
import com.qcloud.cos.base.ui.model.RedDotManager;
import com.qcloud.cos.base.ui.model.RedDotManagerFactory;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;

public final class DaggerAppComponent {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private DatabaseModule module;

        private Builder() {}

        /**
         * Each build() returns a separate component with its own cached providers, so two
         * components would each open their own database.
         */
        public DiComponent build() {
            if (module == null) {
                this.module = new DatabaseModule();
            }
            return new ComponentImpl(module);
        }
    }

    private static final class ComponentImpl implements DiComponent {
        private javax.inject.Provider<CommonDb> databaseProvider;

        private javax.inject.Provider<RedPointDao> searchDaoProvider;

        private javax.inject.Provider<RedDotManager> searchDao;

        private javax.inject.Provider<RedDotDao> daoInstance;

        private ComponentImpl(DatabaseModule module) {

            initialize(module);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final DatabaseModule module) {
            // The database provider is created first because the DAO factories capture it. The
            // manager reuses searchDaoProvider, so it shares the RedPointDao that getRedPointRepo
            // returns.
            this.databaseProvider = dagger.internal.DoubleCheck.provider(DatabaseModuleProvideDatabaseFactory.create(module));
            this.searchDaoProvider =
                    dagger.internal.DoubleCheck.provider(DatabaseModuleProvideSearchDaoFactory.create(module, databaseProvider));
            this.searchDao = dagger.internal.DoubleCheck.provider(RedDotManagerFactory.create(searchDaoProvider));
            this.daoInstance =
                    dagger.internal.DoubleCheck.provider(
                            DatabaseModuleProvideDaoFactory.create(module, databaseProvider));
            dagger.internal.DoubleCheck.provider(RedDotStoreFactory.create(daoInstance));
        }

        @Override
        public CommonDb getDatabase() {
            return databaseProvider.get();
        }

        @Override
        public RedDotManager getRedDotManager() {
            return searchDao.get();
        }

        @Override
        public RedPointDao getRedPointRepo() {
            return searchDaoProvider.get();
        }
    }
}

/*
 * Builds the setting component. The builder creates a fresh SettingModule, and the implementation
 * wires a context provider into a database factory wrapped in DoubleCheck. As a result,
 * getSettingDatabase returns one shared instance per component. getSettingRepository builds a new
 * AccountInfoRepository on each call.
 */
package com.qcloud.cos.setting.db;

import android.content.Context;

import com.qcloud.cos.setting.account.AccountInfoRepository;

public final class SettingComponentFactory {

    public static SettingComponentBuilder builder() {
        return new SettingComponentBuilder();
    }

    public static final class SettingComponentBuilder {
        private SettingModule module;

        private SettingComponentBuilder() {
        }

        public SettingComponent build() {
            // The builder never assigns module anywhere else, so build always creates a new
            // SettingModule here.
            if (module == null) {
                this.module = new SettingModule();
            }
            return new SettingComponentImpl(module);
        }
    }

    private static final class SettingComponentImpl implements SettingComponent {
        private javax.inject.Provider<Context> contextProvider;

        private javax.inject.Provider<SettingDatabase> settingDatabaseProvider;

        private SettingComponentImpl(SettingModule module) {

            initialize(module);

        }

        private void initialize(final SettingModule module) {
            this.contextProvider = ContextFactory.create(module);
            // DoubleCheck keeps the first database the factory returns, so the module's database
            // builder runs at most once per component.
            this.settingDatabaseProvider = dagger.internal.DoubleCheck.provider(
                    SettingDatabaseFactory.create(module, contextProvider));

        }

        @Override
        public AccountInfoRepository getSettingRepository() {
            return new AccountInfoRepository();
        }

        @Override
        public SettingDatabase getSettingDatabase() {
            return settingDatabaseProvider.get();
        }
    }
}

/*
 * Builds the Dagger component lazily on the first getRepository call and returns that same stored
 * instance on every later call.
 */
package com.qcloud.cos.base.ui;

import com.qcloud.cos.base.ui.di.DaggerAppComponent;
import com.qcloud.cos.base.ui.di.DiComponent;

public class RepositoryProvider {

    private static DiComponent repository;


    public static DiComponent getRepository() {
        if (repository == null) {
            repository = DaggerAppComponent
                    .builder()
                    .build();
        }
        return repository;
    }
}

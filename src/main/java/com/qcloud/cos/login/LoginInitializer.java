/*
 * An androidx.startup initializer for LoginModule that declares no dependencies and returns null
 * from create, so startup yields no module instance.
 */
package com.qcloud.cos.login;

import android.content.Context;

import androidx.startup.Initializer;

import com.qcloud.base.mediator.login.LoginModule;

import java.util.Collections;
import java.util.List;

public class LoginInitializer implements Initializer<LoginModule> {

    @Override
    public LoginModule create(Context context) {
        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}

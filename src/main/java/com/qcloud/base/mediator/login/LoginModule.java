package com.qcloud.base.mediator.login;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 登录模块对外接口
 */
public interface LoginModule extends IProvider {
}

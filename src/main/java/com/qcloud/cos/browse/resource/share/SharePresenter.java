/*
 * Presenter contract for the share screen: verify an extraction code, or exit.
 */
package com.qcloud.cos.browse.resource.share;

import com.qcloud.cos.base.ui.presenter.BasePresenter;

public interface SharePresenter extends BasePresenter {

    public void verifyExtractCode(String code);

    public void exit();
}

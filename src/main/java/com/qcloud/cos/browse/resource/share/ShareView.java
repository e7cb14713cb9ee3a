/*
 * Callbacks the share presenter drives on its view: whether a code is needed, the resolved bucket
 * path, a wrong code, a failure message, and showing or hiding loading.
 */
package com.qcloud.cos.browse.resource.share;

import com.qcloud.cos.base.ui.presenter.BaseView;

import java.util.List;

public interface ShareView extends BaseView<SharePresenter> {

    /**
     * 判断是否有提取码
     */
    public void checkSuccess(boolean isHaveCode);

    /**
     * 查询分享资源成功
     */
    public void querySuccess(String region, String bucket, List<String> prefixList);

    /**
     * 提取码错误
     */
    public void errorExtractCode();

    /**
     * 分享错误
     */
    public void shareFailure(String msg);

    public void loading(boolean isShow);
}

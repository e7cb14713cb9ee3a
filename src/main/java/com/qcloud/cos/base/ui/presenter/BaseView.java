package com.qcloud.cos.base.ui.presenter;

/**
 * T is the presenter type this view gets wired to.
 */
public interface BaseView<T> {
    /**
     * 设置 Presenter 对象
     * @param presenter View 的 Presenter 对象
     */
    void setPresenter(T presenter);
}

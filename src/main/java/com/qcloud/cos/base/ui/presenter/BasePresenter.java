/*
 * Presenter contract with a single start() entry point.
 */
package com.qcloud.cos.base.ui.presenter;

public interface BasePresenter {
    void start();
}

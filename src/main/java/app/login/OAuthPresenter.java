/*
 * Presenter contract for the OAuth screen: start it, then request authorization.
 */
package app.login;

import com.qcloud.cos.base.ui.presenter.BasePresenter;

public interface OAuthPresenter extends BasePresenter {
    void authorize();
}

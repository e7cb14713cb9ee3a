package app.login;

import com.qcloud.cos.base.ui.presenter.Presenter;

/**
 * Presenter for the OAuth screen; authorize() checks the completed authorization.
 */
public interface OAuthPresenter extends Presenter {
    void authorize();
}

/*
 * Screen callbacks for OAuth: show the authorize URL, deliver the four login values, show errors,
 * and toggle loading.
 */
package app.login;

import com.qcloud.cos.base.ui.presenter.BaseView;

public interface OAuthView extends BaseView<OAuthPresenter> {
    void showAuthorizeUrl(String url);
    void showLoginResult(String clientId, String clientCode, String clientToken, String userOpenId);
    void showError(String message);
    void loading(boolean visible);
}

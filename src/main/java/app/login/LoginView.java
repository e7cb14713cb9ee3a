/*
 * Callbacks a login screen implements for its presenter: credential hand-off, error and
 * disabled-key messages, loading state, and the hosting activity.
 */
package app.login;

import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.base.ui.presenter.BaseView;

public interface LoginView extends BaseView<LoginPresenter> {
    void onCredentialsReady(String uin, String skey, String cookie);
    void showError(String message);
    void showKeyDisabled();
    void loading(boolean visible);
    BaseActivity getHostActivity();
}

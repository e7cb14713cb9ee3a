/*
 * Runs the console calls that fetch the authorization state and open the COS service on the
 * network executor, and hands their outcomes to the UI as LiveData Resources. Both calls need a
 * credential and an account supplied beforehand through the setters; until both are set they
 * return null instead of LiveData. The last authorization result is cached in a field, and
 * together with the authorizing flag it drives needsAuthorization, so callers stop asking once a
 * non-null result has arrived.
 */
package com.qcloud.cos.setting;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.qcloud.cos.base.coslib.api.ConsoleService;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoResult;
import com.qcloud.cos.base.coslib.api.console.GetAuthorizationResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.setting.account.AccountInfoRepository;
import com.qcloud.cos.setting.db.SettingComponentHolder;
import com.tencent.qcloud.core.common.QCloudClientException;

import f.d.a.a.l.account.AccountInfo;
import cos.login.credential.model.CookieLoginKey;

public class AuthViewModel extends ViewModel {

    private AccountInfoRepository accountRepository;
    private ConsoleService consoleService;
    private CookieLoginKey credential;
    private GetAuthorizationResult authorization;
    private AccountInfo account;
    /** True while a getAuthorization call is in flight, so a second account load does not ask (and show the dialog) twice. */
    private volatile boolean authorizing;

    public AuthViewModel() {
        accountRepository = SettingComponentHolder.getComponent().getSettingRepository();
        consoleService = new ConsoleService();
    }

    public LiveData<Resource<GetAuthorizationResult>> requestAuthorization() {
        if (credential == null || account == null) {
            return null;
        }
        MutableLiveData<Resource<GetAuthorizationResult>> result = new MutableLiveData<>();
        // Set before the task is queued, not inside it, so a needsAuthorization check made right
        // after this call already sees false.
        authorizing = true;
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            try {
                try {
                    authorization = consoleService.getAuthorization(credential, account);
                } finally {
                    authorizing = false;
                }
                result.postValue(Resource.success(authorization));
            } catch (QCloudClientException e) {
                result.postValue(Resource.error(e.getMessage(), null));
            }
        });
        return result;
    }


    public LiveData<Resource<AccountInfoResult>> getAccountInfo() {
        return accountRepository.loadAccountInfo();
    }

    public LiveData<Resource<Boolean>> openCosService() {
        // Same precondition as requestAuthorization: returns null until both setCredential and
        // setAccount have been called.
        if (credential == null || account == null) {
            return null;
        }

        MutableLiveData<Resource<Boolean>> result = new MutableLiveData<>();
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> {
            try {

                // The boolean from the console call is posted as-is inside a success Resource, so
                // a false result still arrives with SUCCESS status.
                boolean successful = consoleService.openCOSService(credential, account);
                result.postValue(Resource.success(successful));
            } catch (QCloudClientException e) {
                result.postValue(Resource.error(e.getMessage(), null));
            }
        });

        return result;
    }

    public void setCredential(CookieLoginKey credential) {
        this.credential = credential;
    }

    public void setAccount(AccountInfo account) {
        this.account = account;
    }

    /**
     * True until a getAuthorization call has returned a non-null result, and false while one is in flight.
     */
    public boolean needsAuthorization() {
        return authorization == null && !authorizing;
    }

}

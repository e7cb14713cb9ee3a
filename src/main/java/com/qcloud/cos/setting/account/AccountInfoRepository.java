/*
 * Loads the current account's info through a network-bound resource. It works out a storage key
 * from the logged-in account and exposes the cached row for that key as LiveData. It asks for a
 * network call on every load and writes a non-null result back to the local table under the same
 * key. The key is fixed once per loadAccountInfo call, so saving and reading both use the account
 * that was current at call time. The constructor pulls the API service and DAO from component
 * holders, so those holders must be ready before this class is injected.
 */
package com.qcloud.cos.setting.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoResult;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.base.ui.throttle.KeyedIntervalGate;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.qcloud.cos.setting.db.AccountInfoDao;
import com.qcloud.cos.setting.db.AccountInfoEntity;
import com.qcloud.cos.setting.db.SettingComponentHolder;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;
import app.cos.core.login.exception.AccountException;
import app.login.model.LoginType;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class AccountInfoRepository {
    private ApiService apiService;
    private AccountInfoDao accountDb;

    @Inject
    public AccountInfoRepository() {
        apiService = ComponentHolder.getInstance().getApiService();
        accountDb = SettingComponentHolder.getComponent().getSettingDatabase().getAccountDao();

        new KeyedIntervalGate<>(10L, TimeUnit.SECONDS);
    }

    /**
     * Key under which account info is stored: secretKey for AK_SKEY, uin for
     * QCLOUD_HELPER, and the literal "unknown" for any other type.
     */
    private String resolveAccountKey(LoginEntity entity) {
        LoginType type = entity.type;
        if (type == LoginType.AK_SKEY) {
            return entity.secretKey;
        } else if (type == LoginType.QCLOUD_HELPER) {
            return entity.uin;
        } else {
            return "unknown";
        }
    }

    public LiveData<Resource<AccountInfoResult>> loadAccountInfo() {
        String loginId = null;
        try {
            // If getCurrentAccount throws AccountException, the key stays null, so saveCallResult
            // writes nothing for this load.
            LoginEntity account = LoginComponentHolder.get().loginManager().getCurrentAccount();
            loginId = resolveAccountKey(account);
        } catch (AccountException e) {
            e.printStackTrace();
        }

        // The key is copied into an effectively final local so the anonymous resource's callbacks
        // can capture it.
        String finalLoginId = loginId;
        return new NetworkBoundResource<AccountInfoRequest, AccountInfoResult>(new AccountInfoRequest(),
                CosApplication.getInstance().getExecutors()) {
            @Override
            protected LiveData<ValueFactory<AccountInfoResult>> createCall(AccountInfoRequest request) {
                return apiService.getAccountInfo();
            }

            @Override
            protected void saveCallResult(AccountInfoResult data, boolean fetch) {
                // The null and "unknown" checks keep results from unresolved or other login types
                // out of the table, since every "unknown" account would otherwise share one row
                // key.
                if (finalLoginId != null && !finalLoginId.equals("unknown") && data != null) {
                    // 保存账号信息
                    AccountInfoEntity accountInfo = new AccountInfoEntity(finalLoginId, data.appid, data.uin,
                            data.ownerUin, "uinName", "ownerUinName",
                            1);
                    accountDb.insert(accountInfo);
                }
            }

            @Override
            protected LiveData<AccountInfoResult> loadFromDb(){
                // A stored row becomes a result with code 200 and message "ok", so cached data has
                // the same shape as a successful response; a missing row maps to null.
                return Transformations.map(accountDb.findByLoginId(finalLoginId),
                        new androidx.arch.core.util.Function<AccountInfoEntity, AccountInfoResult>() {
                            @Override
                            public AccountInfoResult apply(AccountInfoEntity input) {
                                return input != null ? new AccountInfoResult(input.appid, input.uin, input.ownerUin,
                                        200, "ok") : null;
                            }
                        });
            }

            @Override
            protected boolean shouldFetch(AccountInfoResult data) {
                // Returning true requests a fetch on every load, whatever the cached data holds.
                return true;
            }
        }.asLiveData();
    }
}

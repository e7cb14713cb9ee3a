/*
 * Keeps the process-wide current account, publishes account changes through a LiveData, and sends
 * an active-user record once per session. startSession arms a pending flag and a session
 * timestamp. reportActiveUser sends the record only while that flag is set and an account exists.
 * The flag is cleared only after the user service answers with a Wrapper value, so a failed report
 * is sent again on the next call.
 */
package f.d.a.a.l.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import app.bucket.ComponentHolder;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.LiveDataUtils;

public class CurrentAccount {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CurrentAccount instance;
    MutableLiveData<AccountInfo> accountLiveData = new MutableLiveData<>();
    private AccountInfo account;
    private boolean sessionPending = false;
    private String sessionTime;

    private CurrentAccount() {
    }

    public static CurrentAccount getInstance() {
        if (instance == null) {
            synchronized (CurrentAccount.class) {
                if (instance == null) {
                    instance = new CurrentAccount();
                }
            }
        }
        return instance;
    }

    public MutableLiveData<AccountInfo> getAccountLiveData() {
        return accountLiveData;
    }

    public AccountInfo getAccount() {
        return account;
    }

    /**
     * Each call made while the flag is still pending starts a new request, so two calls before the
     * first answer arrives send two records.
     */
    public synchronized void reportActiveUser() {

        if (!sessionPending || account == null) {
            return;
        }

        final LiveData<ValueFactory<Boolean>> liveData = ComponentHolder.getInstance().getUserService()
                .recordActiveUser(account.getNickname(), account.getAccountId(), "Android",
                        CosApplication.getInstance().getVersionNameWithTag(false),
                        sessionTime);
        // observeForever has no lifecycle owner, so the observer removes itself on the first value
        // to avoid staying attached to the returned LiveData.
        liveData.observeForever(new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> booleanValueFactory) {
                liveData.removeObserver(this);
                // Any other ValueFactory type counts as a failure and leaves sessionPending set
                // for a later retry.
                if (booleanValueFactory instanceof Wrapper) {
                    sessionPending = false;
                }
            }
        });
    }

    /**
     * A null account, or one without a nickname, is ignored entirely and the previous account is
     * kept.
     */
    public void updateAccount(AccountInfo accountInfo) {

        if (accountInfo == null || accountInfo.getNickname() == null) {
            return;
        }

        // The stored account is replaced before the comparison, so getAccount reflects even an
        // unchanged account; only the LiveData notification is skipped.
        AccountInfo oldAccount = account;
        account = accountInfo;

        // Observers are notified only for the first account or when the nickname or account type
        // differs. A change to the token alone does not notify them.
        if (oldAccount != null
                && account.getNickname().equals(oldAccount.getNickname())
                && account.getAccountType().equals(oldAccount.getAccountType())) {
            return;
        }

        LiveDataUtils.setValue(accountLiveData, accountInfo);
    }

    /**
     * Must run before reportActiveUser for any record to be sent. A later call overwrites the
     * session time and arms the report again.
     */
    public synchronized void startSession(long startTime) {
        sessionPending = true;
        sessionTime = DateUtils.formatDateTime(startTime);
    }
}

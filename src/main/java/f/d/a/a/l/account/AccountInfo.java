/*
 * Holds one signed-in account's id, nickname, token and type as a plain mutable value. The id and
 * token are fixed at construction, while the nickname and type can change later through setters.
 */
package f.d.a.a.l.account;

public class AccountInfo {
    private String accountId;
    /**
     * The constructor does not set this, so it stays null until setAccountType is called.
     * CurrentAccount.updateAccount calls equals on it when comparing two accounts.
     */
    private AccountType accountType;
    private String nickname;
    private String token;

    public AccountInfo(String accountId, String nickname, String token) {
        this.accountId = accountId;
        this.nickname = nickname;
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public enum AccountType {
        PRIMARY,
        SUB,
        COLLABORATOR
    };
}

/*
 * Checked exception for account failures, with or without a message.
 */
package app.cos.core.login.exception;

public class AccountException extends Exception {

    public AccountException() {
        super();
    }

    public AccountException(String message) {
        super(message);
    }
}

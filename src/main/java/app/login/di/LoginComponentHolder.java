/*
 * Holds one lazily built LoginComponent and returns it on every call after the first.
 */
package app.login.di;

public class LoginComponentHolder {

    private static LoginComponent instance;

    public static LoginComponent get() {
        if (instance == null) {
            instance = DaggerLoginComponent.builder().build();
        }
        return instance;
    }
}

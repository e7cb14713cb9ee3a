/*
 * Builds the application component on the first getInstance call and hands back that same
 * component on later calls.
 */
package app.bucket;

import app.di.AppComponent;
import app.di.DaggerAppComponent;

public class ComponentHolder {

    private static AppComponent instance;

    public static AppComponent getInstance() {
        if (instance == null) {
            instance = DaggerAppComponent.builder().build();
        }
        return instance;
    }

}

package app.di;

import android.content.Context;

import com.qcloud.cos.base.ui.CosApplication;

public class AppContextModule {
    /**
     *  To explicitly provide the Application Context
     * @return context
     */
    public Context getAppContext() {
        // Reads the global application instance, so CosApplication must already exist.
        return CosApplication.getInstance().getApplicationContext();
    }
}

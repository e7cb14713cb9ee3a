/*
 * Holds process-wide state for the app, reached through the static getInstance once onCreate has
 * set it. onCreate builds the main Handler, an ExecutorProvider, the tracked activity list and the
 * clipboard, reads launch state, and registers a lifecycle callback. It then loads the dark mode
 * setting, stored as Gson JSON in SharedPreferences, and falls back to a default. The callback
 * records the resumed AppCompatActivity and, shortly after each resume, styles its status bar from
 * that setting. Other methods serve version codes and names, de-duplicated toasts on the main
 * thread, locale switching of the shared Resources, and a restart that finishes tracked activities
 * and relaunches.
 */
package com.qcloud.cos.base.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.qcloud.cos.base.ui.component.feedback.FeedbackRecorder;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.base.ui.component.network.NetworkMonitor;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.theme.ThemeConfig;
import com.qcloud.cos.base.ui.util.ScreenUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CosApplication extends Application {
    protected Context appContext;
    /**
     * Set in onCreate; getInstance returns null before that, and getVersionCode, showToastInternal
     * and hasStoragePermission rely on it.
     */
    protected static CosApplication instance;
    private static Handler mainHandler;
    protected ExecutorProvider executors;
    private SharedPreferences prefs;
    ClipboardManager clipboard;

    private AppCompatActivity currentActivity;
    /**
     * Filled only through addActivity and removeActivity; finishAllActivities and restartApp act
     * on just the activities listed here.
     */
    private List<Activity> activities;
    private LaunchState launchState;
    private ThemeConfig darkModeSetting;
    /**
     * Last shown toast text and the time of the call that showed it, written on the main thread
     * once the toast is shown; showToastInternal compares new calls against them.
     */
    private String lastToastText;
    private long lastToastTime;
    /**
     * Listeners called by setLatestVersionCode when the stored latest version code changes.
     */
    private List<DarkModeListener> darkModeListeners;

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks((new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            //延迟后根据深色模式设置状态栏样式
            @Override
            public void onActivityResumed(final Activity activity) {
                // Only AppCompatActivity instances are recorded, so getCurrentActivity keeps the
                // previous one when another kind of activity resumes.
                if (activity instanceof AppCompatActivity) {
                    currentActivity = (AppCompatActivity) activity;
                }
                CosApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be destroyed during the 100 ms delay, and styling its
                        // window is then skipped.
                        if (activity.isDestroyed()) {
                            return;
                        }

                        // The setting is read when the runnable runs, so a change made by
                        // setDarkModeSetting is seen; modes other than NIGHT_YES and NIGHT_NO
                        // leave the status bar as it is.
                        switch (darkModeSetting.darkMode) {
                            case AppCompatDelegate.MODE_NIGHT_YES:
                                ScreenUtils.setLightStatusBar(activity, false);
                                break;
                            case AppCompatDelegate.MODE_NIGHT_NO:
                                ScreenUtils.setLightStatusBar(activity, true);
                                break;
                            default:
                                break;
                        }
                    }
                }, 100);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        }));
    }

    /**
     * Receives the running app's version code and the new latest version code from
     * setLatestVersionCode, in that order.
     */
    private void notifyDarkModeChanged(final int lastMode, final int currentMode) {
        for (final DarkModeListener listener : darkModeListeners) {
            listener.onDarkModeChanged(lastMode, currentMode);
        }
    }

    public static CosApplication getInstance() {
        return instance;
    }

    private void applyDarkMode(int mode) {
        LogHelper.info("DarkMode", "set dark mode " + mode);
        if (getVersionCode() < parseVersionCode("2.5.0.0")) {
            return;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    private void initLaunchState() {
        launchState = LaunchState.getInstance();
        // getLastVersionCode() is 0 when nothing is recorded, and that case never marks the user
        // notified.
        if (getVersionCode() > getLastVersionCode() && getLastVersionCode() != 0) {
            FeedbackRecorder.getInstance().markUserNotified();
        }
    }

    private void initCore() {
        NetworkMonitor.getInstance();
    }

    public boolean isDarkModeActivity(final Activity activity) {
        if (activity == null) {
            return false;
        }
        // Uses the activity's own configuration, which can differ from the application's.
        return isNightConfiguration(activity.getResources().getConfiguration());
    }

    public boolean isNightConfiguration(final Configuration configuration) {
        // Only the NIGHT_YES bits count; UI_MODE_NIGHT_UNDEFINED and UI_MODE_NIGHT_NO both give
        // false.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isChineseLocale() {
        final String language = java.util.Locale.getDefault().getLanguage();
        // Compares the language alone, so zh_CN and zh_TW both return true.
        return language.equals("zh");
    }

    public int getLastVersionCode() {
        return launchState != null ? launchState.getLastVersionCode() : 0;
    }

    public int getLatestVersionCode() {
        // No null check here, unlike getLastVersionCode, so initLaunchState must have run.
        return launchState.getLatestVersionCode();
    }

    protected ThemeConfig loadDarkModeSetting() {
        // Requires prefs, so onCreate calls this only after getSharedPreferences. A missing, empty
        // or unparsable value yields null, and the caller then substitutes
        // ThemeConfig.createDefault().
        String json = prefs.getString(getSettingsKey(), "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, ThemeConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public Resources getDefaultResources() {
        return resetLocale(this);
    }

    public Resources resetLocale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // The Configuration belongs to the Resources and is changed in place, so clearing its
        // locale affects every user of this Resources instance.
        config.locale = null;
        res.updateConfiguration(config, null);
        return res;
    }

    public Resources getLocalizedResources(Locale locale) {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Same in-place change as resetLocale, applied to the application's own Resources, which
        // is then returned.
        conf.locale = locale;
        res.updateConfiguration(conf, null);
        return res;
    }

    public void restartApp() {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 在重启之前，要把所有的activitys给关闭
                finishAllActivities();
                // Tracked activities are finished first; FLAG_ACTIVITY_CLEAR_TOP then closes any
                // activities above an existing instance of the launch activity.
                Intent localIntent = getPackageManager().getLaunchIntentForPackage(
                        getPackageName());
                localIntent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Applies the stored mode directly, without the version gate in applyDarkMode, so
                // a mode chosen through setDarkModeSetting takes effect on restart.
                AppCompatDelegate.setDefaultNightMode(darkModeSetting.darkMode);

                startActivity(localIntent);
            }
        }, 200L);
    }

    protected void saveDarkModeSetting(ThemeConfig darkModeSetting) {
        String json = new Gson().toJson(darkModeSetting);
        // apply() writes asynchronously, under the same key that loadDarkModeSetting reads back.
        prefs.edit().putString(getSettingsKey(), json).apply();
    }

    /**
     * Only updates and persists the setting; the night mode itself changes when restartApp or the
     * next onCreate applies it.
     */
    public void setDarkModeSetting(int darkMode) {
        darkModeSetting.darkMode = darkMode;
        saveDarkModeSetting(darkModeSetting);
    }

    public void setLatestVersionCode(int latestVersionCode) {
        // Depends on launchState from initLaunchState; an unchanged value notifies no listener.
        if (getLatestVersionCode() != latestVersionCode) {
            launchState.setLatestVersionCode(latestVersionCode);

            notifyDarkModeChanged(getVersionCode(), latestVersionCode);
        }
    }

    public boolean shouldShowUpgrade() {
        return launchState != null && launchState.shouldShowUpgrade();
    }

    public void showToast(int messageResId) {
        showToastText(getString(messageResId));
    }

    /**
     * Drops null or empty text, and drops a repeat of the last shown text within 2000 ms of the
     * time recorded for it. For example, "Saved" called at t=10000 ms is shown, again at 11500 it
     * is dropped, and at 12100 it is shown again. Callable from any thread, because the toast
     * itself is posted to the main thread.
     */
    public synchronized void showToastInternal(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (now - lastToastTime < 2000 && text.toString().equals(lastToastText)) {
            return;
        }

        executors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, text, duration).show();
                lastToastText = text.toString();
                lastToastTime = now;
            }
        });
    }

    public void showToastText(String text) {
        showToastInternal(text, Toast.LENGTH_SHORT);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public int parseVersionCode(String versionName) {
        String[] versions = versionName.split("\\.");
        if (versions.length > 4 || versions.length < 3) {
            return -1;
        }
        int code = 0;
        code += Integer.parseInt(versions[0]) * 10000000;
        code += Integer.parseInt(versions[1]) * 100000;
        code += Integer.parseInt(versions[2]) * 1000;
        if (versions.length == 3) {
            code += 999;
        } else {
            code += Integer.parseInt(versions[3]);
        }
        return code;
    }

    public Context getContext() {
        return appContext;
    }

    public ExecutorProvider getExecutors() {
        return executors;
    }

    public void copyToClipboard(String text) {
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clipData);
    }

    public String getAppVersion() {
        // A fixed string, independent of the versionName that getVersionName reads from the
        // package.
        return "2.8.6";
    }

    public int getVersionCode() {
        Context ctx = getInstance();
        int versionCode = -1;
        try {
            // Stays -1 when the package lookup fails.
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getVersionName() {
        return getVersionNameWithTag(true);
    }

    /* withTag: 是否添加标签 */
    /* 没有第四位时，不添加后缀 */
    public String getVersionNameWithTag(boolean withTag) {
        Context ctx = getInstance();
        String versionName = "";
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            if (withTag && isFourPartVersion()) {
                versionName = versionName.concat(" (").concat(getString(R.string.version_tag)).concat(")");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * finish() does not remove an activity from this list; an activity leaves it only through
     * removeActivity.
     */
    public void finishAllActivities() {
        List<Activity> activities = getActivityList();
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
    }


    private String getPrefsFileName() {
        return "app_setting.sp";
    }

    private String getSettingsKey() {
        return "app_setting";
    }

    public List<Activity> getActivities() {
        return activities;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // instance must be set before initLaunchState, whose getVersionCode call goes through
        // getInstance().
        instance = this;
        // Created on the main looper, so posts from any thread run on the UI thread.
        mainHandler = new Handler(getMainLooper());
        executors = new ExecutorProvider();
        activities = new LinkedList<>();
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        darkModeListeners = new LinkedList<>();

        // initLaunchState runs before prefs and darkModeSetting exist and uses only instance and
        // launch state.
        initCore();
        initLaunchState();

        // The callback reads darkModeSetting only when an activity resumes, which is after the
        // assignment below.
        registerLifecycleCallbacks();
        prefs = getSharedPreferences(getPrefsFileName(), 0);
        darkModeSetting = loadDarkModeSetting();
        if (darkModeSetting == null) {
            darkModeSetting = ThemeConfig.createDefault();
        }
        applyDarkMode(darkModeSetting.darkMode);
    }

    public ThemeConfig getDarkModeSetting() {
        return darkModeSetting;
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public List<Activity> getActivityList() {
        return activities;
    }

    public String getUserAgent() {
        // Uses the untagged name, so the localized tag never enters the user agent.
        return "COSBrowser-Android-".concat(getVersionNameWithTag(false));
    }

    /*
    判断版本是否为4位
     */
    public boolean isFourPartVersion() {
        String versionName = "";
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return versionName.matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
    }

    public interface DarkModeListener {
        public void onDarkModeChanged(int lastMode, int currendMode);
    }

    public boolean hasStoragePermission() {
        // True only when both write and read external storage are granted.
        return ContextCompat.checkSelfPermission(instance,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(instance,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}

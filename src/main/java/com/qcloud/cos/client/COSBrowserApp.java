/*
 * Sets up the app process. onCreate initializes Flutter, privacy guard, router, login, red-dot
 * statistics, the SDK user agent, regions, feature modules, event logging, file logging, locale
 * and broadcast receivers in a fixed order. fetchRemoteConfig downloads a JSON config and applies
 * regions, update setup, log topics and document preview pricing from it. initChannel starts
 * beacon tracking, forcing debug mode for four-part versions. The register/unregister overrides
 * forward callbacks to the base context's application whenever that object is not a COSBrowserApp.
 */
package com.qcloud.cos.client;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.RepositoryProvider;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.component.network.NetworkChangeReceiver;
import com.qcloud.cos.client.sensitive.base.PrivacyGuard;
import com.qcloud.cos.client.tags.RemoteConfigs;
import com.qcloud.cos.client.ui.flutter.FlutterEngineManager;
import com.qcloud.cos.update.ActivityFilter;
import com.qcloud.cos.update.DownloadCompleteReceiver;
import com.qcloud.cos.update.UpdaterManager;
import com.qcloud.cos.update.UpdaterServerConfiguration;
import com.tencent.cos.xml.CosTrackService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.qcloud.core.logger.FileLogAdapter;
import com.tencent.qcloud.core.logger.QCloudLogger;
import com.tencent.qcloud.router.core.QRouter;

import app.channel.core.util.ChannelUtils;
import app.bucket.ComponentHolder;
import app.analytics.event.EventLogManager;
import app.backup.session.BackupInitializer;
import app.track.event.TrackHelper;
import app.cos.lib.icon.IconSetter;
import app.login.di.LoginComponentHolder;
import app.startup.core.StartupHook;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressLint("Registered")
public class COSBrowserApp extends CosApplication {
    /**
     * Replaced on every successful fetchRemoteConfig callback, and it is null again if parsing
     * yields nothing.
     */
    private RemoteConfigs remoteConfigs;
    private DownloadCompleteReceiver downloadReceiver;
    private NetworkChangeReceiver connectivityReceiver;

    /**
     * Builds a path of version, then channel and version in the apk name. For example, version
     * "2.8.6" and channel "main" give "2.8.6/cosbrowser-main-2.8.6.apk". This is appended to the
     * test base when isDebug is set and to the release base otherwise.
     */
    private String buildUpgradeUrl(String version, String channel, boolean isDebug) {
        String apkName = version + "/cosbrowser-" + channel + "-" + version + ".apk";
        String urlBase = isDebug ?
                "https://apk-downloads.example/mobile/Android/test/"
                : "https://apk-downloads.example/mobile/Android/release/";
        String url = urlBase + apkName;
        LogHelper.debug("COSBrowser", "apk upgrade download url is " + url);
        return url;
    }

    /**
     * Only non-empty topics are added. When both are empty, an empty map is still set as the
     * global params.
     */
    private void reportClsTopics(String appTopic, String uploadTopic) {
        HashMap<String, String> topics = new HashMap<>();
        if (!TextUtils.isEmpty(appTopic)) {
            topics.put("cosbrowser_app", appTopic);
        }
        if (!TextUtils.isEmpty(uploadTopic)) {
            topics.put("cls_upload", uploadTopic);
        }
        EventLogManager.getInstance().setGlobalParams(topics);
    }

    /**
     * The update flow is limited to BrowserActivity through the ActivityFilter. The download URL
     * uses the test path whenever isFourPartVersion is true.
     */
    private void initAppUpgrade(UpdaterServerConfiguration latest) {
        QCloudLogger.i("COSBrowser", "initAppUpgrade");
        QCloudLogger.i("COSBrowser", latest.toString());

        List<Class> activityList = new ArrayList<>();
        activityList.add(BrowserActivity.class);

        UpdaterManager updaterManager = UpdaterManager.getInstance();
        ActivityFilter.Builder builder = new ActivityFilter.Builder();
        builder.setTargets(activityList);
        updaterManager.setupUpdate(builder.build(),
                latest,
                buildUpgradeUrl(latest.dstVersion, TrackHelper.getChannelId(), isFourPartVersion()));
    }

    /**
     * Any default language "zh", including regional variants, has resources forced to zh_CN; other
     * languages keep the system locale.
     */
    private void updateLocale() {
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            Locale locale = new Locale("zh", "CN");
            Resources res = getResources();
            Configuration cf = res.getConfiguration();
            cf.setLocale(locale);
            res.updateConfiguration(cf, res.getDisplayMetrics());
        }
    }

    /**
     * Loaded by name in initModules. Each class must have a no-argument constructor and implement
     * BackupInitializer.
     */
    public static String[] moduleClassNames = {
            "com.qcloud.cos.browse.BrowseModule",
            "com.qcloud.cos.transfer.TransferModule"
    };

    private void initModules() {
        for (String clsName : moduleClassNames) {
            try {
                // A module class that cannot be found, accessed or instantiated is printed and
                // skipped, and the loop moves on to the next name.
                Class cls = Class.forName(clsName);
                BackupInitializer backupInitializer = (BackupInitializer) cls.newInstance();
                backupInitializer.init(this);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    private void initRouter() {
        QRouter.getInstance().init(this);
    }

    private void initStatistics() {
        RepositoryProvider.getRepository().getRedDotManager().observe();
    }

    private void initRegions() {
        RegionsManager.getInstance().init();
    }

    private void initClsSdk(String region, String topicId) {
        CosTrackService.initCLs(this, region, topicId);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Loads the backup module by name in the same way as initModules; a missing class is printed
     * and nothing else happens.
     */
    public void initBackupModule() {
        try {
            Class cls = Class.forName("com.qcloud.cos.backup.BackupModule");
            BackupInitializer backupInitializer = (BackupInitializer) cls.newInstance();
            backupInitializer.init(this);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both receivers are kept in fields so unregisterReceivers can remove the same instances.
     */
    private void registerNetworkReceivers(Context context) {
        downloadReceiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(downloadReceiver, filter);

        connectivityReceiver = new NetworkChangeReceiver();
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * The t parameter is random in 0 to 9999, so repeated requests differ in URL. For example, a
     * draw of 42 gives "&t=42". Four-part versions also get "&dev=1". Locale.CHINA fixes how the
     * format arguments are rendered.
     */
    private String buildRemoteConfigUrl() {
        Random random = new Random();
        String rand = String.valueOf(random.nextInt(10000));
        String params = String.format(Locale.CHINA, "https://config-api.example/cosbrowser/api/config?platform=android&version=%s&t=%s", getAppVersion(), rand);
        if (isFourPartVersion()) {
            params += "&dev=1";
        }
        return params;
    }

    public void fetchRemoteConfig() {
        String url = buildRemoteConfigUrl();
        // The observer stays registered for the process lifetime. A null value is ignored, a
        // Wrapper is parsed, and any other value is logged as a failed fetch.
        ComponentHolder.getInstance().getBucketService().download(url).observeForever(new Observer<ValueFactory<String>>() {
            @Override
            public void onChanged(ValueFactory<String> valueFactory) {
                LogHelper.debug(COSBrowserApp.class, "fetch remote config complete");
                if (valueFactory == null) {
                    return;
                }

                if (valueFactory instanceof Wrapper) {
                    String value = (String) ((Wrapper) valueFactory).getValue();
                    LogHelper.debug(COSBrowserApp.class, value);
                    try {
                        Gson gson = new Gson();
                        remoteConfigs = gson.fromJson(value, RemoteConfigs.class);
                        if (remoteConfigs != null) {
                            LogHelper.debug("COSBrowserApp", "remoteConfigs is:");
                            LogHelper.debug("COSBrowserApp", remoteConfigs.toString());
                        } else {
                            LogHelper.debug("COSBrowserApp", "parse remote config failed");
                        }

                        // The steps below run in order inside one try block, so an exception in
                        // any one skips all the steps after it. For example, a config that fails
                        // in the upgrade step never sets log topics or doc preview pricing.
                        RegionsManager.getInstance().refreshRegions(remoteConfigs.data.regions);
                        initAppUpgrade(remoteConfigs.data.latest);

                        if (remoteConfigs.data.clsTopics != null) {
                            reportClsTopics(remoteConfigs.data.clsTopics.app, remoteConfigs.data.clsTopics.clsUpload);
                        }

                        // The SDK log service starts only when both the endpoint and the topic id are
                        // non-empty.
                        if (remoteConfigs.data.sdkClsTopics != null
                                && !TextUtils.isEmpty(remoteConfigs.data.sdkClsTopics.sdkTopicEndpoint)
                                && !TextUtils.isEmpty(remoteConfigs.data.sdkClsTopics.sdkTopicId)) {
                            initClsSdk(remoteConfigs.data.sdkClsTopics.sdkTopicEndpoint, remoteConfigs.data.sdkClsTopics.sdkTopicId);
                        }

                        ComponentHolder.getInstance().getConfigService().setDocPreviewPricing(remoteConfigs.data.sensitiveInfo.docPreviewPricing);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogHelper.debug(COSBrowserApp.class, "fetch remote config failed");
                }
            }
        });
    }

    /**
     * The channel falls back to "unknown" when ChannelUtils returns null. The beacon receives both
     * the four-part flag and the forced debug flag, along with a fixed version string.
     */
    public void initChannel(boolean isDebug) {
        boolean fourPartVersion = isFourPartVersion();
        boolean fourVerAlwaysTestEnv = false;
        if (fourPartVersion == true) {
            fourVerAlwaysTestEnv = true;
        }

        // isDebug becomes true whenever isFourPartVersion returns true, whatever the argument
        // was.
        isDebug = isDebug || fourVerAlwaysTestEnv;
        String channel = ChannelUtils.getChannel(this);

        if (channel == null) {
            channel = "unknown";
        }
        LogHelper.debug("COSBrowserApp", "install channel is " + channel);

        TrackHelper.initBeacon(this, fourPartVersion, isDebug, channel, "2.8.6");
    }

    @Override
    public void onCreate() {
        // The order below matters where steps depend on one another. The router is initialized
        // before the modules that may register routes, login before statistics, and the user agent
        // is overridden before any SDK client is configured.
        super.onCreate();
        FlutterEngineManager.getInstance().init(this);

        PrivacyGuard.install(this);

        // 路由模块
        initRouter();

        IconSetter.setIcon(R.mipmap.icon_browser);
        LoginComponentHolder.get().getLoginService().init();
        initStatistics();
        overrideUserAgent();
        initRegions();
        initModules();
        EventLogManager.getInstance().init(this);

        StartupHook.install(this);

        // Adds a file adapter named "QLog" so SDK logs are also written to file.
        QCloudLogger.addAdapter(FileLogAdapter.getInstance(appContext, "QLog"));

        updateLocale();
        registerNetworkReceivers(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so on devices the
        // receivers stay registered until the process ends.
        unregisterReceivers(this); //解除广播注册
    }

    /**
     * Uses reflection to write the SDK's static DEFAULT_USER_AGENT field with this app's user
     * agent. If the field is missing or cannot be written, the error is printed and the SDK
     * default remains.
     */
    private void overrideUserAgent() {
        try {
            Field userAgent = CosXmlServiceConfig.class.getDeclaredField("DEFAULT_USER_AGENT");
            userAgent.setAccessible(true);
            userAgent.set(CosXmlServiceConfig.class, getUserAgent());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceivers(Context context) {
        context.unregisterReceiver(downloadReceiver);
        context.unregisterReceiver(connectivityReceiver);
    }

    /**
     * The base context's application is used when it is some other Application object; otherwise
     * the normal Application registration runs. The five overrides below follow the same rule.
     */
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        Application context = (Application) getBaseContext().getApplicationContext();
        if (!(context instanceof COSBrowserApp)) {
            context.registerActivityLifecycleCallbacks(callback);
        } else {
            super.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        Application context = (Application) getBaseContext().getApplicationContext();
        if (!(context instanceof COSBrowserApp)) {
            context.registerComponentCallbacks(callback);
        } else {
            super.registerComponentCallbacks(callback);
        }
    }

    @Override
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        Application context = (Application) getBaseContext().getApplicationContext();
        if (!(context instanceof COSBrowserApp)) {
            context.registerOnProvideAssistDataListener(callback);
        } else {
            super.registerOnProvideAssistDataListener(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        Application context = (Application) getBaseContext().getApplicationContext();
        if (!(context instanceof COSBrowserApp)) {
            context.unregisterActivityLifecycleCallbacks(callback);
        } else {
            super.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        Application context = (Application) getBaseContext().getApplicationContext();
        if (!(context instanceof COSBrowserApp)) {
            context.unregisterComponentCallbacks(callback);
        } else {
            super.unregisterComponentCallbacks(callback);
        }
    }

    @Override
    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        Application context = (Application) getBaseContext().getApplicationContext();
        if (!(context instanceof COSBrowserApp)) {
            context.unregisterOnProvideAssistDataListener(callback);
        } else {
            super.unregisterOnProvideAssistDataListener(callback);
        }
    }

}

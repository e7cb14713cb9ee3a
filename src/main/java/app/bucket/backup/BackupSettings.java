/*
 * Keeps app-wide transfer and backup preferences in memory, backed by a private SharedPreferences
 * file, and exposes the per-user backup config and the local download paths. The constructor picks
 * a base storage directory and derives the thumbnail and video paths from it. loadPrefs then reads
 * the stored values, and loadConfig parses the current user's JSON backup config. A login listener
 * re-runs loadConfig so the config follows whoever logs in. Setters skip unchanged values, update
 * the field, notify listeners for the Wi-Fi and override flags, and write the new value in the
 * background.
 */
package app.bucket.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.common.Language;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.util.PreferenceUtils;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.tencent.cos.xml.common.COSStorageClass;

import app.login2.LoginManager;
import app.login.di.LoginComponentHolder;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 保存备份设置
 */
@Singleton
public class BackupSettings {

    private SharedPreferences prefs;

    // 流量设置
    private boolean downloadOnlyWifi = true;
    // 图片预览
    private boolean imagePreview = false;
    public final androidx.lifecycle.MutableLiveData<Boolean> enabled = new androidx.lifecycle.MutableLiveData<>(true);
    public final androidx.lifecycle.MutableLiveData<Boolean> allFilesScope = new androidx.lifecycle.MutableLiveData<>(false);
    private boolean domainSwitch = true;
    // 文件下载设置
    File downloadDir;

    /**
     * Starts true and is replaced in loadPrefs by the stored sp_key_upload_override value.
     */
    private boolean uploadOverride = true;
    // 传输设置
    private double ratio = 0.1;

    // 备份的设置 保存于SP
    private BackupConfig2 config;

    // 文件缩略图路径和视频缓存路径
    private String thumbDir;
    /**
     * This path and thumbDir sit under the base storage directory, not under the COSBrowser
     * subfolder. Both are fixed at construction, and setDownloadLocation does not move them.
     */
    private String videoDir;

    // 监听设置变化
    private List<BackupSettingsListener> listeners;

    @Inject
    public BackupSettings(Context context) {
        // 默认中文
        Language.CHINESE.getCode();
        // With external storage mounted, the base is the public Downloads folder; otherwise it is
        // the app's private files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            this.downloadDir = context.getFilesDir();
        }
        // The thumb and video paths are taken before COSBrowser is appended. For example, a base
        // of /x/Download gives /x/Download/thumb/ and /x/Download/video/, while downloads go to
        // /x/Download/COSBrowser.
        this.thumbDir = this.downloadDir.getAbsolutePath() + "/thumb/";
        this.videoDir = this.downloadDir.getAbsolutePath() + "/video/";
        this.downloadDir = new File(this.downloadDir, "COSBrowser");
        listeners = new LinkedList<>();

        // downloadDir must be set before this call, because loadPrefs uses its path as the default
        // download location.
        loadPrefs();
    }

    /**
     * 清空下载目录文件
     *
     */
    public void clearDownloads() {
        // Only the current user's subtree under the download folder is removed, including that
        // directory itself.
        File dir = new File(this.getDownloadPath());
        if (dir.exists() && dir.isDirectory()) {
            this.deleteRecursively(dir);
        }
    }

    /**
     * Children are removed depth-first because File.delete fails on a non-empty directory. If
     * listFiles returns null, the delete of this entry is still attempted and its result is
     * ignored.
     */
    private void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        dir.delete();
    }

    private void loadPrefs() {
        // 加载user默认preference
        prefs = CosApplication.getInstance().getSharedPreferences(
                "cos_browser_config.sp", Context.MODE_PRIVATE);
        // 文件下载到本地时，预览图片时是否会加载预览图，默认不预览直接下载
        this.imagePreview = prefs.getBoolean("sp_key_image_preview", false);
        this.domainSwitch = prefs.getBoolean("sp_key_domain_switch", true);
        // 流量设置，默认为 wifi 下操作
        this.downloadOnlyWifi = prefs.getBoolean("sp_key_download_only_wifi", true);
        prefs.getInt("sp_key_language", Language.CHINESE.getCode());
        this.uploadOverride = prefs.getBoolean("sp_key_upload_override", true);
        // A stored location wins; with no stored value, the COSBrowser path built in the
        // constructor is kept.
        String downloadLocation = prefs.getString("sp_key_download_location", downloadDir.getAbsolutePath());
        downloadDir = new File(downloadLocation);
        prefs.getString("sp_key_widget_region", "");
        prefs.getString("sp_key_widget_bucket", "");
        String storageClassString = prefs.getString("sp_key_widget_storageclass", "");
        if (!TextUtils.isEmpty(storageClassString)) {
            COSStorageClass.fromString(storageClassString);
        }
        // 加载备份配置
        loadConfig();
        // 监听登录事件，重新加载配置
        LoginComponentHolder.get().getLoginManager()
                .addLoginListener(new LoginManager.LoginListener() {
                    @Override
                    public void loginIn(LoginEntity loginEntity) {
                        loadConfig();
                    }

                    @Override
                    public void loginOut() {

                    }
                });
    }

    /**
     * The key includes the user id, so each account has its own stored config.
     */
    private void loadConfig() {
        // 加载本次该用户使用的配置
        String conf = PreferenceUtils.getPreference("cos_browser_config.sp",
                "backupsConfig-".concat(getUserId()));
        this.config = new Gson().fromJson(conf, BackupConfig2.class);
        // When the stored JSON is absent or Gson yields null, DEFAULT is used, so getConfig
        // returns non-null after loading.
        if (this.config == null) {
            this.config = BackupConfig2.DEFAULT;
        }
    }

    private void notifyWifiChanged(boolean onlyWifi) {
        for (BackupSettingsListener listener : listeners) {
            listener.onWifiChanged(onlyWifi);
        }
    }

    private void notifyOverrideChanged(boolean override) {
        for (BackupSettingsListener listener : listeners) {
            listener.onOverrideChanged(override);
        }
    }

    public void setDownloadOnlyWifi(boolean downloadOnlyWifi) {
        LogHelper.info(this, "user set transfer only wifi %b, and current is %b", downloadOnlyWifi, this.downloadOnlyWifi);
        // Returning early on an unchanged value means listeners are not notified and the file is
        // not rewritten.
        if (downloadOnlyWifi == this.downloadOnlyWifi) {
            return;
        }
        this.downloadOnlyWifi = downloadOnlyWifi;
        // Listeners hear the new value before it is written; apply stores it in the background
        // without blocking the caller.
        notifyWifiChanged(downloadOnlyWifi);
        LogHelper.info(this, "set transfer only wifi " + downloadOnlyWifi);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sp_key_download_only_wifi", downloadOnlyWifi);
            editor.apply();
        }
    }

    public void setUploadOverride(boolean uploadOverride) {
        if(uploadOverride == this.uploadOverride) {
            return;
        }
        this.uploadOverride = uploadOverride;
        LogHelper.info(this, "set upload override " + this.uploadOverride);
        notifyOverrideChanged(this.uploadOverride);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sp_key_upload_override", this.uploadOverride);
            editor.apply();
        }
    }

    public String getUserId() {
        return LoginComponentHolder.get().getLoginManager().getUserId();
    }

    /**
     * commit writes synchronously, so the reload below reads the cleared file. Each value read in
     * loadPrefs returns to its default, except the download location, whose default is the current
     * downloadDir path.
     */
    public void clearPrefs() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
            loadPrefs();
        }
    }

    /**
     * A slash is appended only when the folder lacks one, then download/<userId>/ is added. For
     * example, folder /a/b and user u1 give /a/b/download/u1/, and folder / gives /download/u1/.
     */
    public String getDownloadPath() {
        String basePath = getDownloadFolder();
        String sep = "";
        if (!basePath.endsWith("/")) {
            sep = "/";
        }
        basePath = basePath.concat(sep);
        String downloadPath = basePath.concat("download/".concat(getUserId()).concat("/"));
        return downloadPath;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public String getDownloadFolder() {
        return downloadDir.getAbsolutePath();
    }

    public BackupConfig2 getConfig() {
        return config;
    }

    /**
     * 根据保存的配置，构造 BackupEndpoint
     *
     * @return BackupEndpoint
     */
    public BackupEndpoint getEndpoint() {
        // config is null only if setConfig was passed null, since loadConfig substitutes DEFAULT.
        if (this.config != null) {
            return new BackupEndpoint(this.config.region, this.config.bucket, this.config.prefix);
        }
        return null;
    }

    /**
     * Starts at 0.1 and lives only in memory; nothing here persists it.
     */
    public double getRatio() {
        return ratio;
    }

    public String getThumbPath() {
        return thumbDir;
    }

    public String getVideoPath() {
        return videoDir;
    }

    public boolean isDomainSwitch() {
        return domainSwitch;
    }

    public boolean isImagePreview() {
        return imagePreview;
    }

    public boolean isDownloadOnlyWifi() {
        return downloadOnlyWifi;
    }

    public boolean isUploadOverride() {
        return uploadOverride;
    }

    public void addListener(BackupSettingsListener settingsListener) {
        // A listener already in the list by equals is not added again, so registering it twice
        // still yields one notification per change.
        if (!listeners.contains(settingsListener)) {
            listeners.add(settingsListener);
        }
    }

    /**
     * Memory is updated first, then the config is stored as JSON under the current user's key,
     * where loadConfig reads it back on the next login.
     */
    public void setConfig(BackupConfig2 config) {
        this.config = config;
        PreferenceUtils.putPreference("cos_browser_config.sp",
                "backupsConfig-".concat(getUserId()),
                new Gson().toJson(config));
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * A null or empty location is ignored. Otherwise getDownloadPath follows the new folder at
     * once, and the absolute path is stored.
     */
    public void setDownloadLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        downloadDir = new File(location);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sp_key_download_location", downloadDir.getAbsolutePath());
            editor.apply();
        }
    }

    /**
     * Like setImagePreview, this persists the value but notifies no listener.
     */
    public void setDomainSwitch(boolean domainSwitch) {
        if(domainSwitch == this.domainSwitch) {
            return;
        }
        this.domainSwitch = domainSwitch;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sp_key_domain_switch", domainSwitch);
            editor.apply();
        }
    }

    public void setImagePreview(boolean imagePreview) {
        if (imagePreview == this.imagePreview) {
            return;
        }
        this.imagePreview = imagePreview;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sp_key_image_preview", imagePreview);
            editor.apply();
        }
    }

    // The document-preview price from the remote config, kept for this process.
    private double docPreviewPricing;

    public void setDocPreviewPricing(double docPreviewPricing) {
        this.docPreviewPricing = docPreviewPricing;
    }

    public double getDocPreviewPrice() {
        return docPreviewPricing;
    }
}

/*
 * Empty callbacks that BackupSettings fires on Wi-Fi-only or upload-override changes; subclasses
 * override only what they need.
 */
package app.bucket.backup;

public class BackupSettingsListener {

    public void onWifiChanged(boolean onlyWifi) {
    }

    public void onOverrideChanged(boolean override) {
    }

}

/*
 * Provides the preview dialog entry point UpdaterManager calls for preview configurations,
 * together with an empty callback type.
 */
package com.qcloud.cos.update;

public class UpgradeNotifier {

    public void showDialog(Callback callback) {
        throw null;
    }

    public interface Callback {
    }
}

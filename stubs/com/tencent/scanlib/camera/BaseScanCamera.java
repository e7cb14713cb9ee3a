// Stand-in for the scan library's BaseScanCamera: the torch of the scanning camera, available when the device has a camera flash.
package com.tencent.scanlib.camera;

import android.content.Context;
import android.content.pm.PackageManager;

public class BaseScanCamera {
    private final Context context;
    private boolean flashOn;

    public BaseScanCamera(Context context) {
        this.context = context;
    }

    public boolean isFlashAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Only a flag is set here and no camera torch is switched, unlike the scan library's camera,
     * which turns the flash light on and off.
     */
    public void openFlash() {
        flashOn = true;
    }

    public void closeFlash() {
        flashOn = false;
    }
}

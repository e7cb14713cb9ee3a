// Stand-in for the scan library's ScanCodeView (camera QR scanning view): no camera is read; a code put before it with deliverScanResult is handed to the ScanCallBack while scanning.
package com.tencent.scanlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.scanlib.camera.BaseScanCamera;

public class ScanCodeView extends FrameLayout {
    private ScanCallBack scanCallBack;
    private BaseScanCamera scanCamera;
    private boolean scanning;

    public ScanCodeView(Context context) {
        super(context);
    }

    public ScanCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScanCallBack(ScanCallBack scanCallBack) {
        this.scanCallBack = scanCallBack;
    }

    public BaseScanCamera getBaseScanCamera() {
        return scanCamera;
    }

    public boolean scanCameraIsNull() {
        return scanCamera == null;
    }

    /**
     * Only the torch holder is created here and no camera is opened or previewed, unlike the scan
     * library's view, which scans frames from the camera.
     */
    public void onCreate() {
        scanCamera = new BaseScanCamera(getContext());
    }

    public void onResume() {
        scanning = scanCamera != null;
    }

    public void onPause() {
        scanning = false;
    }

    public void onStop() {
        scanning = false;
    }

    public void onDestroy() {
        scanning = false;
        scanCamera = null;
    }

    public boolean deliverScanResult(String text) {
        if (!scanning) {
            return false;
        }
        scanning = false;
        if (scanCallBack != null) {
            Bundle bundle = new Bundle();
            bundle.putString("result_content", text);
            scanCallBack.onScanSuccess(bundle);
        }
        return true;
    }

    public interface ScanCallBack {

        void onScanSuccess(Bundle bundle);
    }
}

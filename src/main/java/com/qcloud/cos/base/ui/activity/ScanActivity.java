/*
 * QR code scanner screen. Codes come either from the live ScanCodeView, which starts only once
 * camera permission is granted, or from a gallery image decoded on FileDecodeQueue. Both paths end
 * in handleScanResult, which treats the text as a URI that needs non-empty id and token query
 * parameters. Such codes open the "/browser/share" route and close this screen; any other code
 * resumes scanning. Lifecycle callbacks reach the scan view only while it has a camera, and a scan
 * line slides over the preview.
 */
package com.qcloud.cos.base.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.framework.PermissionCallback;
import com.qcloud.cos.base.ui.framework.PermissionRequester;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.tencent.qbar.QBar;
import com.tencent.qcloud.router.annotation.Route;
import com.tencent.qcloud.router.core.QRouter;
import com.tencent.scanlib.decoder.FileDecodeQueue;
import com.tencent.scanlib.ui.ScanCodeView;


import java.util.List;

@Route(path = "/scan")
public class ScanActivity extends BaseActivity {
    private ImageView scanLine;// 扫描线
    private ImageView flashButton; //闪光灯按钮
    private ScanCodeView scanCodeView;
    /**
     * The requester also receives results in onRequestPermissionsResult, which is how the callback
     * below gets its answer.
     */
    private PermissionRequester permissionHelper;

    /**
     * A denied request closes the screen; a granted one creates and resumes the scan view.
     */
    private void requestCameraPermission() {
        if (permissionHelper != null) {
            permissionHelper.requestPermissionsFromActivity(this,
                    new String[] {Manifest.permission.CAMERA},
                    new PermissionCallback() {
                        @Override
                        public void onGranted(String[] permissions, int[] grantResults) {
                            scanCodeView.onCreate();
                            scanCodeView.onResume();
                        }

                        @Override
                        public void onDenied(String[] permissions) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Returns the file path behind a picked image. It uses the DATA column from the content
     * provider when a row exists, otherwise the URI's own path, and null when neither is
     * available. The cursor is closed on both branches.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        String[] pojo = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, pojo, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int colunmIndex = cursor.getColumnIndex(pojo[0]);
            path = cursor.getString(colunmIndex);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (!TextUtils.isEmpty(uri.getPath())) {
                path = uri.getPath();
            }
        }
        return path;
    }

    private void startScanLineAnimation() {
        // A visible scan line means the animation is already set up, so repeated resumes don't
        // stack another one.
        if (this.scanLine.getVisibility() == View.VISIBLE) {
            return;
        }

        // The line is shown and animated 500 ms after this call.
        this.scanLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanActivity.this.scanLine.setVisibility(View.VISIBLE);

                final DisplayMetrics dm = ScreenUtils.getDisplayMetrics(ScanActivity.this);
                // 扫描线移动距离
                final float scanLineInitOffset = (dm.heightPixels) - ScreenUtils.getStatusBarHeight(ScanActivity.this)
                        - SizeUtils.dpToPx(ScanActivity.this, 250.0F);

                AnimationSet scanningAnimationSet = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, scanLineInitOffset);
                // Each pass takes 3 s, and REVERSE with INFINITE repeats moves the line down and
                // back up without end.
                translateAnimation.setDuration(3000);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                scanningAnimationSet.addAnimation(translateAnimation);
                ScanActivity.this.scanLine.setAnimation(scanningAnimationSet);
            }
        }, 500);
    }

    private void handleScanResult(String rawResult) {
        // Empty text, including the "" default from the scan callback, just resumes scanning.
        if (TextUtils.isEmpty(rawResult)) {
            scanCodeView.onResume();
            return;
        }
        try {
            // A string without id or token falls to the resume branch, and any exception from
            // parsing or routing also resumes scanning.
            Uri uri =  Uri.parse(rawResult);
            String id = uri.getQueryParameter("id");
            String token = uri.getQueryParameter("token");

            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(token)) {
                //判断不是目标二维码，回到二维码扫描界面
                scanCodeView.onResume();
            } else {
                // The full scanned text, not just id and token, is handed to the share browser
                // route.
                QRouter.getInstance().build("/browser/share")
                        .withString("url", rawResult)
                        .navigation();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            scanCodeView.onResume();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This pairs with the enter transition set in onCreate, so every close, including the one
        // after a successful scan, plays the exit animation.
        overridePendingTransition(R.anim.hold_anim, R.anim.exit_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same request code is used to launch the gallery picker in onCreate.
        if (requestCode == 0x10f7 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                String picPath = getPathFromUri(uri);
                if (TextUtils.isEmpty(picPath)) {
                    CosApplication.getInstance().showToastInternal(
                            CosApplication.getInstance().getText(R.string.imagePathNotFound), Toast.LENGTH_SHORT);
                    return;
                }
                //开始解析，子线程队列解析，用startTime作为解析ID，以便更新UI
                final long startTime = System.currentTimeMillis();
                FileDecodeQueue.getInstance().addDecodeTask(this, startTime, picPath, new FileDecodeQueue.FileDecodeCallBack() {
                    @Override
                    public void afterDecode(long taskTime, List<QBar.QBarResult> results) {
                        //当前解析完的任务与开始解析任务相同且解析结果为一个以上，才处理结果
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first decoded code is used; a zero task time, a null
                                // list or an empty list is ignored without resuming the camera.
                                if (startTime == taskTime && taskTime != 0 && results != null && !results.isEmpty()) {
                                    String resultString = results.get(0).data;
                                    handleScanResult(resultString);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so that the enter animation pairs with the exit
        // animation set in finish.
        overridePendingTransition(R.anim.enter_anim, R.anim.hold_anim);
        super.onCreate(savedInstanceState);

        permissionHelper = new PermissionRequester(this);
        setContentView(R.layout.activity_scan);
        SimpleToolbar toolbar = findViewById(R.id.scanToolbar);
        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {

            @Override
            public void onBack() {
                ScanActivity.this.onBackPressed();
            }
        });

        toolbar.setOnActionClickListener(new SimpleToolbar.OnActionClickListener() {

            @Override
            public void onAction() {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                //设置为图片
                photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                //开始启动
                ScanActivity.this.startActivityForResult(photoPickerIntent, 0x10f7);
            }
        });

        scanCodeView = findViewById(R.id.scanCodeView);
        scanCodeView.setScanCallBack(new ScanCodeView.ScanCallBack() {
            @Override
            public void onScanSuccess(Bundle bundle) {
                //二维码识别成功回调
                if (bundle != null) {
                    // A missing key yields "", which handleScanResult treats as no result.
                    String rawResult = bundle.getString("result_content", "");
                    handleScanResult(rawResult);
                }
            }
        });

        scanLine = findViewById(R.id.scanLine);
        flashButton = findViewById(R.id.flashButton);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shows a toast and stops when there is no camera object or its isFlashAvailable() check
                    // fails. Exceptions here are only logged.
                    if (null == scanCodeView.getBaseScanCamera() || !scanCodeView.getBaseScanCamera().isFlashAvailable()) {
                        CosApplication.getInstance().showToastInternal(
                                CosApplication.getInstance().getText(R.string.flashUnavailable), Toast.LENGTH_SHORT);
                        return;
                    }

                    //打开/关闭闪光灯
                    if (scanCodeView.getBaseScanCamera().isFlashOn()) {
                        scanCodeView.getBaseScanCamera().closeFlash();
                        flashButton.setImageResource(R.drawable.flash_icon_off);
                    } else {
                        scanCodeView.getBaseScanCamera().openFlash();
                        flashButton.setImageResource(R.drawable.flash_icon_on);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starting the camera is left to the permission callback rather than done here.
        requestCameraPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle forward below is skipped while the scan view has no camera.
        if (!scanCodeView.scanCameraIsNull()) {
            scanCodeView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!scanCodeView.scanCameraIsNull()) {
            scanCodeView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Results are passed on to the requester that holds the camera permission callback.
            permissionHelper.handleRequestResult(
                    getSupportFragmentManager(), requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!scanCodeView.scanCameraIsNull()) {
            scanCodeView.onResume();
            // The scan line starts only when a camera is present.
            startScanLineAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!scanCodeView.scanCameraIsNull()) {
            scanCodeView.onStop();
        }
    }
}

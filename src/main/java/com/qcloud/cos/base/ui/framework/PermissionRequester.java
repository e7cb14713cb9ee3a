/*
 * Checks runtime permissions and, when some are missing, shows one explanatory dialog listing them
 * and then asks the system. If every permission is already granted, the callback gets onGranted at
 * once and no system request is made. Otherwise the host must forward onRequestPermissionsResult
 * to handleRequestResult. That method closes the dialog and reports granted or denied to the
 * callback stored by the last check. Tip texts come from a static map shared by all instances.
 */
package com.qcloud.cos.base.ui.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.dialog2.ContentDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PermissionRequester {

    /**
     * Set by each checkAndRequest call, and handleRequestResult reports to whichever callback was
     * stored last.
     */
    private PermissionCallback callback;

    /**
     * Filled once from the resources of the first context that builds an instance, and later
     * instances reuse those strings.
     */
    private static Map<String, String> permissionMessages;

    /**
     * One dialog per requester, shown under a fixed tag so handleRequestResult can find and
     * dismiss it.
     */
    private final ContentDialog tipDialog = new ContentDialog();

    private interface RequestAction {
        void execute();
    }

    public PermissionRequester(Context context) {
        Resources resources = context.getResources();
        if (permissionMessages == null) {
            permissionMessages = new HashMap<>();
            permissionMessages.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    resources.getString(R.string.storagePermissionTip));
            permissionMessages.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                    resources.getString(R.string.storagePermissionTip));
            permissionMessages.put(Manifest.permission.CAMERA,
                    resources.getString(R.string.cameraPermissionTip));
            permissionMessages.put(Manifest.permission.INSTALL_PACKAGES,
                    resources.getString(R.string.installPermissionTip));
        }
    }

    // Shows a tip for every missing permission before triggering the system request.
    private void checkAndRequest(Context context, final FragmentManager fragmentManager,
                                 String[] permissions,
                                 PermissionCallback callback,
                                 final RequestAction action) {
        this.callback = callback;
        List<String> lackPermissions = new LinkedList<>();
        // Parallel to permissions: entry i holds GRANTED or DENIED for permissions[i]. It is
        // passed to onGranted only when nothing is missing.
        int[] grantedArray = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(permission);
                grantedArray[i] = PackageManager.PERMISSION_DENIED;
            } else {
                grantedArray[i] = PackageManager.PERMISSION_GRANTED;
            }
        }

        if (lackPermissions.isEmpty()) {
            // No dialog and no system request happen in this case, so handleRequestResult is never
            // reached for this check.
            callback.onGranted(permissions, grantedArray);
        } else {
            Resources resources = context.getResources();
            String permissionTip = "";
            for (int i = 0; i < lackPermissions.size(); i++) {
                String lackPermission = lackPermissions.get(i);
                String lackPermissionTip = permissionMessages.get(lackPermission);
                // A permission without a mapped tip falls back to the prefix string, a dash and
                // the raw permission name.
                if (TextUtils.isEmpty(lackPermissionTip)) {
                    lackPermissionTip =
                            resources.getString(R.string.permissionPrefix)
                                    .concat("-")
                                    .concat(lackPermission);
                }
                permissionTip = permissionTip.concat(lackPermissionTip);
                // The separator goes between tips, not after the last one. With CAMERA and one
                // unmapped permission missing, the text is the camera tip, the separator, then
                // prefix-dash-name.
                if (i != lackPermissions.size() - 1) {
                    permissionTip = permissionTip.concat("\r\n\n");
                }
            }
            tipDialog.setContent(permissionTip);
            tipDialog.showDialog(fragmentManager, "PermissionProxy#notifyLackPermission");

            // The system request is made right after the dialog is shown, without waiting for the
            // user to close it.
            action.execute();
        }
    }

    public void requestPermissionsFromFragment(Fragment fragment,
                                               String[] permissions,
                                               PermissionCallback callback) {
        // Fragment and activity requests both use request code 10000.
        checkAndRequest(fragment.getContext(), fragment.getFragmentManager(), permissions,
                callback, () -> fragment.requestPermissions(permissions, 10000));
    }

    public void requestPermissionsFromActivity(FragmentActivity activity, String[] permissions,
                                               PermissionCallback callback) {
        checkAndRequest(activity, activity.getSupportFragmentManager(), permissions,
                callback,
                () -> androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, 10000));
    }

    public void handleRequestResult(FragmentManager fragmentManager,
                                    int requestCode,
                                    String[] permissions, int[] grantResults) {
        // A single denied entry makes the whole request denied. An empty grantResults counts as
        // denied.
        boolean isGranted = grantResults.length > 0;
        loop:
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break loop;
            }
        }

        // Dismissed before either callback runs, whatever the outcome.
        DialogFragmentUtils.dismiss(fragmentManager, "PermissionProxy#notifyLackPermission",
                tipDialog);

        // For grantResults of GRANTED then DENIED, the loop stops at the second entry and onDenied
        // receives every requested permission, including the granted one.
        if (isGranted) {
            if (callback != null) {
                callback.onGranted(permissions, grantResults);
            }
        } else {
            if (callback != null) {
                callback.onDenied(permissions);
            }
        }
    }
}

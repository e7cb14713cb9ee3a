/*
 * Receives the outcome of a PermissionRequester check: granted results or denial.
 */
package com.qcloud.cos.base.ui.framework;

public interface PermissionCallback {

    void onGranted(String[] permissions, int[] grantResults);

    void onDenied(String[] permissions);
}

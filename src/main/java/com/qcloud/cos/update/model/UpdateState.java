/*
 * info is set directly and is null in a new instance, so readers check it.
 */
package com.qcloud.cos.update.model;

/**
 * An update check result.
 */
public class UpdateState {
    public UpdateInfo info;
}

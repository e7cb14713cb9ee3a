/*
 * Reuses AddAccessPathRequest's host, version and parameters. Because getAction is virtual, the
 * Action that the parent constructor puts in is DeleteAccessPath.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class DeleteAccessPathRequest extends AddAccessPathRequest {

    public DeleteAccessPathRequest(String accessPath, String cosRegion) {
        super(accessPath, cosRegion);
    }

    @Override
    public String getAction() {
        return "DeleteAccessPath";
    }
}

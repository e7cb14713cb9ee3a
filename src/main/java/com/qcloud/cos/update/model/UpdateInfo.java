/*
 * The public field is set directly; a new instance starts disabled.
 */
package com.qcloud.cos.update.model;

/**
 * What an update offers; enabled is false when the update is turned off.
 */
public class UpdateInfo {
    public boolean enabled;
}

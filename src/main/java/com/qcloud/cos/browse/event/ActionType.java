/*
 * Batch action kinds routed by EventBus; ANY matches every kind.
 */
package com.qcloud.cos.browse.event;

public enum ActionType {
    START,
    DOWNLOAD,
    DELETE,
    COPY_START,
    COPY_CONFIRM,
    MOVE_START,
    MOVE_CONFIRM,
    CANCEL,
    ANY,
}

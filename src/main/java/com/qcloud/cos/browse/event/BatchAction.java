/*
 * Message object posted to EventBus, made of an action type plus the source endpoint, target
 * endpoint and selected URIs that the type needs. Each factory fills only the fields its type uses
 * and leaves the rest null. The fields are public and mutable because the bus writes the pending
 * source and URIs into confirm actions before dispatching them.
 */
package com.qcloud.cos.browse.event;

import com.qcloud.cos.base.coslib.api.COSUri;

import app.cos.lib.core.BrowserEndpoint;

import java.util.List;

public class BatchAction {
    public ActionType type;
    public BrowserEndpoint sourceItem;
    public BrowserEndpoint targetItem;
    public List<COSUri> selectedUris;

    private BatchAction(ActionType t, BrowserEndpoint s, BrowserEndpoint d, List<COSUri> f) {
        this.type = t;
        this.sourceItem = s;
        this.targetItem = d;
        this.selectedUris = f;
    }

    public static BatchAction cancel() {
        return new BatchAction(ActionType.CANCEL, null, null, null);
    }

    public static BatchAction start() {
        return new BatchAction(ActionType.START, null, null, null);
    }

    /**
     * Fits DOWNLOAD, DELETE, COPY_START and MOVE_START, which the bus drops unless both source and
     * uris are non-null.
     */
    public static BatchAction of(ActionType type, BrowserEndpoint source, List<COSUri> uris) {
        return new BatchAction(type, source, null, uris);
    }

    /**
     * Carries only the target; the bus fills in the source and URIs saved by the earlier start
     * step, and drops the action if none are pending.
     */
    public static BatchAction copyConfirm(BrowserEndpoint target) {
        return new BatchAction(ActionType.COPY_CONFIRM, null, target, null);
    }

    public static BatchAction moveConfirm(BrowserEndpoint target) {
        return new BatchAction(ActionType.MOVE_CONFIRM, null, target, null);
    }
}

/*
 * Adapts an UploadListListener to a Function: apply casts its argument to List, passes it to
 * onDataLoaded and returns it unchanged.
 */
package com.qcloud.cos.transfer.ui;

import androidx.arch.core.util.Function;

import java.util.List;

public final class UploadListNotifier implements Function {
    public final TransferRepository.UploadListListener owner;

    public UploadListNotifier(TransferRepository.UploadListListener owner) {
        this.owner = owner;
    }


    @Override
    public final Object apply(Object x) {
        this.owner.onDataLoaded((List)x);
        return x;
    }
}

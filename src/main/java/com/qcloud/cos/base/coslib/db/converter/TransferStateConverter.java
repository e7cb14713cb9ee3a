/*
 * Stores a TransferState as its enum ordinal and reads it back by scanning the values, returning
 * UNKNOWN for an ordinal that matches no state.
 */
package com.qcloud.cos.base.coslib.db.converter;

import com.tencent.cos.xml.transfer.TransferState;

public class TransferStateConverter {
    public TransferState toTransferState(int value) {
        for(TransferState transferStateChange : TransferState.values()) {
            if(transferStateChange.ordinal() == value) {
                return transferStateChange;
            }
        }
        return TransferState.UNKNOWN;
    }

    public int toOrdinal(TransferState transferStateChange) {
        // Ordinals follow declaration order, so reordering the enum would change what stored
        // numbers mean.
        return transferStateChange.ordinal();
    }
}

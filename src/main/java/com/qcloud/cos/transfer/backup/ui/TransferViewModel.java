/*
 * View model whose construction asks the transfer component holder for its transfer manager.
 */
package com.qcloud.cos.transfer.backup.ui;

import androidx.lifecycle.ViewModel;

import com.qcloud.cos.transfer.di.TransferComponentHolder;

public class TransferViewModel extends ViewModel {
    public TransferViewModel() {
        TransferComponentHolder.get().transferManager();
    }
}

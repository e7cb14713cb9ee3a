/*
 * Declares the singleton-scoped graph that hands out the transfer repository and transfer
 * controller.
 */
package com.qcloud.cos.transfer.di;

import com.qcloud.cos.transfer.backup.TransferController;
import com.qcloud.cos.transfer.ui.TransferRepository;

import javax.inject.Singleton;

@Singleton
public interface TransferComponent {
  TransferRepository transferRepository();

  TransferController transferManager();
}

/*
 * Lazily builds one TransferComponent on first get() and returns that same instance afterwards.
 */
package com.qcloud.cos.transfer.di;

public class TransferComponentHolder {
  private static TransferComponent instance;

  public static TransferComponent get() {
    if (instance == null) {
      instance = TransferComponentFactory.builder().build();
    }

    return instance;
  }
}

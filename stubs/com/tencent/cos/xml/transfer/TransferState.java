// Stand-in for the object-storage SDK's transfer states; the order is stored in the database by ordinal (stubs/, see README).
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    PAUSED,
    RESUMED_WAITING,
    COMPLETED,
    FAILED,
    CANCELED,
    CONSTRAINED,
    UNKNOWN
}

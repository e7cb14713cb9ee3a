// Stand-in for the object-storage SDK's transfer state listener (stubs/, see README).
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {

    void onStateChanged(TransferState state);
}

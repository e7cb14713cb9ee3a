/*
 * Yes-or-no checks for whether dispatch may go ahead: NetworkGate passes only while Wi-Fi is
 * connected, and OneShotGate passes on its first call, then never again.
 */
package com.qcloud.cos.transfer.dispatch;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.WifiUtils;

public interface TaskGate {
  class NetworkGate implements TaskGate {
    @Override
    public boolean isAllowed() {
      return WifiUtils.isWifiConnected(CosApplication.getInstance().getContext());
    }
  }

  class OneShotGate implements TaskGate {
    private boolean firstCall = true;

    @Override
    public boolean isAllowed() {
      if (firstCall) {
        firstCall = false;
        return true;
      }
      return false;
    }
  }

  boolean isAllowed();
}

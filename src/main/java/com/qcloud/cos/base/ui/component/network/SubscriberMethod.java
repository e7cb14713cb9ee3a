/*
 * Pairs an annotated method with the NetworkType it subscribes to, as stored by
 * NetworkMonitor.register and checked against each dispatched type.
 */
package com.qcloud.cos.base.ui.component.network;

import java.lang.reflect.Method;

public class SubscriberMethod {
  private NetworkType type;
  private Method method;

  public SubscriberMethod(NetworkType type, Method method) {
    this.type = type;
    this.method = method;
  }

  public Method getMethod() {
    return method;
  }

  public NetworkType getType() {
    return type;
  }
}

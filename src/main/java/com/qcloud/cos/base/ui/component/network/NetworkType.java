/*
 * Connection kinds. ANY serves only as a subscription filter for any connected type, while
 * detection yields CELLULAR, WIFI or NONE.
 */
package com.qcloud.cos.base.ui.component.network;

public enum NetworkType {
  ANY,
  CELLULAR,
  WIFI,
  NONE
}

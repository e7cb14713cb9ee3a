/*
 * Caps fetches within one instance: the counter starts at zero and is never written to a store, so
 * availability ends after maxCount increments.
 */
package com.qcloud.cos.client.sensitive.base

internal class MultiTimesInProcessCache(key: String, private val maxCount: Int) : BaseCache(key) {


  private var currentTimes = 0

  override fun isAvailable(): Boolean {
    return currentTimes < maxCount
  }

  fun getCurrentTimes() = currentTimes

  fun setCurrentTimes(times: Int) {
    currentTimes = times
  }
}

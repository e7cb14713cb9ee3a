/*
 * Limits fetches to maxCount across restarts by keeping both the value and a counter in the store.
 * The counter is saved under the key plus "_currentCount", and both are reloaded on construction.
 */
package com.qcloud.cos.client.sensitive.base

internal class MultiCache(key: String, private val iCache: KeyValueStore, private val maxCount: Int) :
  BaseCache(key) {

  private var value: Any? = null

  private var currentCount = 0

  init {
    setValue(iCache.get(key))
    val count = iCache.get("${key}_currentCount") as? Int
    setCurrentCount(count ?: 0)
  }

  override fun getValue(): Any? {
    return value
  }

  override fun setValue(newValue: Any?) {
    // A null value is not written, so the store keeps whatever it held before.
    if (newValue != null) {
      iCache.set(key, newValue)
    }
    this.value = newValue
  }

  override fun isAvailable(): Boolean {
    return currentCount < maxCount
  }

  fun getCurrentCount() = currentCount

  fun setCurrentCount(count: Int) {
    iCache.set("${key}_currentCount", count)
    currentCount = count
  }
}

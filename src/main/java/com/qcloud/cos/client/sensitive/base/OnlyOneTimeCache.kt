/*
 * Stores the value under key and its time under key + "_time" in the KeyValueStore. It reads both
 * back at construction, so a new instance starts from the stored state.
 */
package com.qcloud.cos.client.sensitive.base

/**
 * Fetches again once the stored value is older than timeRange milliseconds. Value and time are
 * persisted.
 */
internal class OnlyOneTimeCache(
  key: String,
  private val iCache: KeyValueStore,
  private val timeRange: Long
) : BaseCache(key) {

  private var value: Any? = null

  private var time = 0L

  init {
    setValue(iCache.get(key))
    // A missing or non-Long time becomes 0, which makes isAvailable true.
    time = (iCache.get("${key}_time") as? Long) ?: 0L
  }

  override fun getValue(): Any? {
    return value
  }

  override fun setValue(newValue: Any?) {
    // A null value is not written, so the store keeps the previous value while memory holds null.
    if (newValue != null) {
      iCache.set(key, newValue)
    }
    value = newValue
  }

  fun setTime(newTime: Long) {
    iCache.set("${key}_time", newTime)
    time = newTime
  }

  override fun isAvailable(): Boolean {
    // Example: with timeRange 60000, a value held and time set 10000 ms ago, this gives false;
    // 50000 ms later it is true.
    return getValue() == null || System.currentTimeMillis() - time >= timeRange
  }
}

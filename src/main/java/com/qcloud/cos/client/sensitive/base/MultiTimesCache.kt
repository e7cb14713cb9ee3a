/*
 * Applies a sliding-window limit of at most maxCount fetches within timeRange milliseconds. Fetch
 * timestamps are kept oldest first and saved under the key plus "_times" after each change, so the
 * window survives restarts.
 */
package com.qcloud.cos.client.sensitive.base

internal class MultiTimesCache(
  key: String,
  private val iCache: KeyValueStore,
  private val maxCount: Int,
  private val timeRange: Long
) : BaseCache(key) {

  private var value: Any? = null

  // Timestamps of past fetches, persisted as a comma-separated list.
  private val timeList = mutableListOf<Long>()

  init {
    setValue(iCache.get(key))
    val p = iCache.get("${key}_times") as String?
    p?.let { times ->
      times.split(",").forEach {
        timeList.add(it.toLong())
      }
    }
  }

  /**
   * Joins the stamps with commas and trims the trailing comma, for example [100, 250] becomes
   * "100,250".
   */
  private fun saveTimes() {
    var p = ""
    for (t in timeList) {
      p += "$t,"
    }
    if (p.endsWith(",")) {
      p = p.substring(0, p.lastIndex)
    }
    iCache.set("${key}_times", p)
  }

  override fun getValue(): Any? {
    return value
  }

  override fun setValue(newValue: Any?) {
    if (newValue != null) {
      iCache.set(key, newValue)
    }
    this.value = newValue
  }

  /**
   * Frees at most one slot per call by dropping the oldest stamp once it ages out. With maxCount
   * 3, timeRange 60000 and stamps at 0, 10000 and 20000, a check at 30000 fails and a check at
   * 61000 drops 0.
   */
  override fun isAvailable(): Boolean {
    if (timeList.size < maxCount) {
      return true
    }
    val t = timeList.first()
    if (System.currentTimeMillis() - t >= timeRange) {
      timeList.removeAt(0)
      saveTimes()
      return true
    }
    return false
  }

  fun addTime() {
    timeList.add(System.currentTimeMillis())
    saveTimes()
  }

  fun getTimesCount() = timeList.size
}

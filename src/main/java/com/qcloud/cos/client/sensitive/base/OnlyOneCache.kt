/*
 * Allows a single fetch ever: a value found in the store at construction makes isAvailable false
 * from the start.
 */
package com.qcloud.cos.client.sensitive.base

internal class OnlyOneCache(key: String, private val iCache: KeyValueStore) : BaseCache(key) {

  private var value:Any? = null

  init {
    setValue(iCache.get(key))
  }

  override fun getValue(): Any? {
    return value
  }

  override fun setValue(newValue: Any?) {
    if (newValue != null) {
      iCache.set(key, newValue)
    }
    value = newValue
  }

  override fun isAvailable(): Boolean {
    return getValue() == null
  }
}

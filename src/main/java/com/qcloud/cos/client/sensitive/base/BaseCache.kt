/*
 * Base for one keyed cache entry. Subclasses supply isAvailable and may override getValue and
 * setValue to keep the value elsewhere, as OnlyOneTimeCache does.
 */
package com.qcloud.cos.client.sensitive.base

/**
 * One cached value of a sensitive getter. The value lives in memory unless a subclass stores it.
 */
internal abstract class BaseCache(val key: String) {

  private var value: Any? = null

  open fun getValue(): Any? {
    return value
  }

  open fun setValue(newValue: Any?) {
    value = newValue
  }

  abstract fun isAvailable(): Boolean
}

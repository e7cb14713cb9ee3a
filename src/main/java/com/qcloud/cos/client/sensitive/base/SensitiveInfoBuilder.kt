/*
 * Collects per-key registrations and turns them into a SensitiveInfoManager. setKeyCacheType only
 * records settings and can be chained. build then picks the store, creates the manager and replays
 * each registration into it, so keys added after build do not reach that manager.
 */
package com.qcloud.cos.client.sensitive.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint(
  "MissingPermission", "HardwareIds", "QueryPermissionsNeeded"
)
class SensitiveInfoBuilder(private val context: Context) {
  /**
   * These maps share the manager's key strings; maxCountMap and timeRangeMap skip the -1 defaults.
   */
  private val cacheTypeMap = mutableMapOf<String, FrequencyMode>()
  private val getValueMap = mutableMapOf<String, () -> Any>()
  private val maxCountMap = mutableMapOf<String, Int>()
  private val timeRangeMap = mutableMapOf<String, Long>()

  private var cache: KeyValueStore? = null


  fun build(): SensitiveInfoManager {
    if (cache == null) {
      // Default store backed by SharedPreferences.
      cache = object : KeyValueStore {
        private val sharedPreferences: SharedPreferences =
          context.getSharedPreferences("sensitive_builder_file_name", Context.MODE_PRIVATE)

        @SuppressLint("CommitPrefEdits")
        override fun set(key: String, value: Any) {
          // Writes are committed with apply(). Any type other than these five throws
          // IllegalArgumentException, so the persisting caches can only hold these types with this
          // store.
          when (value) {
            is String -> sharedPreferences.edit().putString(key, value).apply()

            is Int -> sharedPreferences.edit().putInt(key, value).apply()

            is Boolean -> sharedPreferences.edit().putBoolean(key, value).apply()

            is Float -> sharedPreferences.edit().putFloat(key, value).apply()

            is Long -> sharedPreferences.edit().putLong(key, value).apply()

            else -> throw IllegalArgumentException(
              "$value type ${value::class.java} is not support, " + "please invoke setCache() use" + " custom cache"
            )
          }
        }

        override fun get(key: String): Any? {
          return sharedPreferences.all[key]
        }
      }
    }

    val manager = SensitiveInfoManager(cache!!)

    // getValueMap always has an entry here because setKeyCacheType writes it together with
    // cacheTypeMap. A missing limit is passed on as -1, which the manager ignores.
    cacheTypeMap.forEach {
      val maxCount = maxCountMap[it.key] ?: -1
      val timeRange = timeRangeMap[it.key] ?: -1L
      manager.setKeyCacheType(it.key, it.value, maxCount, timeRange, getValueMap[it.key]!!)
    }

    return manager
  }


  @JvmOverloads
  fun setKeyCacheType(
    key: String,
    cacheType: FrequencyMode,
    maxCount: Int = -1,
    timeRange: Long = -1L,
    getValue: () -> Any
  ): SensitiveInfoBuilder {
    cacheTypeMap[key] = cacheType
    getValueMap[key] = getValue
    // -1 means "not given", so an explicit -1 leaves any earlier setting for the key in place.
    if (maxCount != -1) {
      maxCountMap[key] = maxCount
    }
    if (timeRange != -1L) {
      timeRangeMap[key] = timeRange
    }
    return this
  }
}

/*
 * Hands out device values through per-key frequency limits. setKeyCacheType registers a mode, a
 * fetch lambda and optional limits for each key. getValue then finds or creates the key's cache
 * object, runs the lambda only when that cache reports availability, and returns the value the
 * cache holds. Persistent modes share the KeyValueStore given at construction.
 */
package com.qcloud.cos.client.sensitive.base

import android.content.ClipData
import android.content.pm.ResolveInfo
import android.location.Location
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import java.util.concurrent.ConcurrentHashMap

@Keep
class SensitiveInfoManager(
  private val iCache: KeyValueStore,
) {
  /**
   * When true, getValue returns null without touching any cache or lambda, so every typed getter
   * yields its fallback.
   */
  var interceptAll = false
  private val sensitiveMap = mutableMapOf<String, FrequencyMode>()
  private val getValueMap = mutableMapOf<String, () -> Any>()
  private val maxCountMap = mutableMapOf<String, Int>()
  private val timeRangeMap = mutableMapOf<String, Long>()
  /**
   * Holds one cache object per key, created on the key's first read and reused afterwards. Later
   * reads cast it to the class of the key's current mode, so a key's mode must stay the same after
   * that first read.
   */
  private val allDataCache = ConcurrentHashMap<String, BaseCache>()
  /**
   * The value is set before the counter is raised, so a lambda that throws leaves the count
   * unchanged. Past the limit, the last stored value is returned without calling the lambda.
   */
  private fun getMulti(key: String, maxCount: Int, getValue: () -> Any): BaseCache {
    if (allDataCache[key] == null) {
      allDataCache[key] = MultiCache(key, iCache, maxCount)
    }
    val cache = allDataCache[key]!! as MultiCache

    if (cache.isAvailable()) {
      Log.i(TAG, "getMulti: $key")
      cache.setValue(getValue())
      cache.setCurrentCount(cache.getCurrentCount() + 1)
    }
    return cache as BaseCache
  }

  /**
   * Works like getMulti, but the count lives only in memory and starts again from zero in a new
   * manager.
   */
  private fun getMultiInProcess(key: String, maxCount: Int, getValue: () -> Any): BaseCache {
    if (allDataCache[key] == null) {
      allDataCache[key] = MultiTimesInProcessCache(key, maxCount)
    }
    val cache = allDataCache[key]!! as MultiTimesInProcessCache

    if (cache.isAvailable()) {
      Log.i(TAG, "getMultiInProcess: $key currentTimes:${cache.getCurrentTimes()}")
      cache.setValue(getValue())
      cache.setCurrentTimes(cache.getCurrentTimes() + 1)
    }
    return cache as BaseCache
  }

  /**
   * The timestamp is recorded before the lambda runs, so an attempt uses up a window slot even if
   * the lambda throws.
   */
  private fun getMultiInTime(
    key: String,
    maxCount: Int,
    timeRange: Long,
    getValue: () -> Any
  ): BaseCache {
    if (allDataCache[key] == null) {
      allDataCache[key] = MultiTimesCache(key, iCache, maxCount, timeRange)
    }
    val cache = allDataCache[key]!! as MultiTimesCache

    if (cache.isAvailable()) {
      Log.i(TAG, "getMultiInTime: $key currentTimes:${cache.getTimesCount()}")
      cache.addTime()
      cache.setValue(getValue())
    }
    return cache as BaseCache
  }

  private fun getOnlyInProcess(key: String, getValue: () -> Any): BaseCache {
    if (allDataCache[key] == null) {
      allDataCache[key] = OnlyOneInProcessCache(key)
    }
    val cache = allDataCache[key]!!

    if (cache.isAvailable()) {
      Log.i(TAG, "getOnlyInProcess: $key")
      cache.setValue(getValue())
    }
    return cache
  }

  /**
   * If the store already held a value for the key, OnlyOneCache loaded it at construction and the
   * lambda is never run.
   */
  private fun getOnlyOne(key: String, getValue: () -> Any): BaseCache {
    if (allDataCache[key] == null) {
      allDataCache[key] = OnlyOneCache(key, iCache)
    }
    val cache = allDataCache[key]!!

    if (cache.isAvailable()) {
      Log.i(TAG, "get only one: $key")
      cache.setValue(getValue())
    }
    return cache
  }

  /**
   * The time is stamped only after the lambda has returned and its value has been set.
   */
  private fun getOnlyOneTime(key: String, timeRange: Long, getValue: () -> Any): BaseCache {
    if (allDataCache[key] == null) {
      allDataCache[key] = OnlyOneTimeCache(key, iCache, timeRange)
    }
    val cache = allDataCache[key] as OnlyOneTimeCache

    if (cache.isAvailable()) {
      Log.i(TAG, "getOnlyOneTime: $key")
      cache.setValue(getValue())
      cache.setTime(System.currentTimeMillis())
    }
    return cache as BaseCache
  }

  /**
   * An unregistered key throws IllegalArgumentException. MULTI and MULTI_TIMES_IN_PROCESS need a
   * registered maxCount, MULTI_TIMES needs both maxCount and timeRange, and ONLY_ONE_TIME needs a
   * timeRange. Otherwise the !! lookup throws NullPointerException.
   */
  private fun getSensitiveBean(key: String): BaseCache {
    val cacheType = sensitiveMap[key] ?: throw IllegalArgumentException(
      "can't found key:$key, " + "do you call setKeyCacheType()? and add it"
    )

    val getValue = getValueMap[key]!!
    return when (cacheType) {
      FrequencyMode.ONLY_ONE -> getOnlyOne(key, getValue)
      FrequencyMode.ONLY_ONE_IN_PROCESS -> getOnlyInProcess(key, getValue)
      FrequencyMode.MULTI -> getMulti(key, maxCountMap[key]!!, getValue)
      FrequencyMode.MULTI_TIMES -> getMultiInTime(
        key, maxCountMap[key]!!, timeRangeMap[key]!!, getValue
      )
      FrequencyMode.ONLY_ONE_TIME -> getOnlyOneTime(key, timeRangeMap[key]!!, getValue)
      FrequencyMode.MULTI_TIMES_IN_PROCESS -> getMultiInProcess(key, maxCountMap[key]!!, getValue)
    }
  }

  companion object {
    private const val TAG = "SensitiveInfoManager"
  }

  /**
   * Each typed getter reads the key named after its DeviceInfoType entry. A missing value, or a
   * value of another type, falls back to the default after ?:.
   */
  fun getAndroidId(): String {
    return (getValue(DeviceInfoType.ANDROID_ID.name) as? String) ?: ""
  }

  fun getAndroidVersion(): String {
    return (getValue(DeviceInfoType.BUILD_VERSION_RELEASE.name) as? String) ?: ""
  }

  fun getAndroidVersionCode(): Int {
    return (getValue(DeviceInfoType.BUILD_VERSION_SDK_INT.name) as? Int) ?: 0
  }

  fun getAndroidVersionCodeStr(): String {
    return (getValue(DeviceInfoType.BUILD_VERSION_SDK.name) as? String) ?: ""
  }

  fun getBrand(): String {
    return (getValue(DeviceInfoType.BUILD_BRAND.name) as? String) ?: ""
  }

  fun getCid(): Int {
    return (getValue(DeviceInfoType.CID.name) as? Int) ?: -1
  }

  fun getCopyText(): ClipData? {
    return getValue(DeviceInfoType.COPY_INFO.name) as? ClipData
  }

  fun getDevice(): String {
    return (getValue(DeviceInfoType.BUILD_DEVICE.name) as? String) ?: ""
  }

  /**
   * From API level 29 the registered lambda is never consulted.
   */
  fun getDeviceId(): String {
    return if (Build.VERSION.SDK_INT >= 29) {
      ""
    } else {
      (getValue(DeviceInfoType.DEVICE_ID.name) as? String) ?: ""
    }
  }

  fun getDisplay(): String {
    return (getValue(DeviceInfoType.BUILD_DISPLAY.name) as? String) ?: ""
  }

  fun getFingerprint(): String {
    return (getValue(DeviceInfoType.BUILD_FINGERPRINT.name) as? String) ?: ""
  }

  fun getGPS(): Location? {
    return getValue(DeviceInfoType.GPS.name) as? Location
  }

  fun getGUID(): String {
    return getUUID()
  }

  fun getHardware(): String {
    return (getValue(DeviceInfoType.BUILD_HARDWARE.name) as? String) ?: ""
  }

  fun getIMEI(): String {
    return (getValue(DeviceInfoType.IMEI.name) as? String) ?: ""
  }

  fun getId(): String {
    return (getValue(DeviceInfoType.BUILD_ID.name) as? String) ?: ""
  }

  fun getInstallAppList(): List<ResolveInfo> {
    return (getValue(DeviceInfoType.APP_INSTALL_LIST.name) as? List<ResolveInfo>) ?: mutableListOf()
  }

  fun getLac(): Int {
    return (getValue(DeviceInfoType.LAC.name) as? Int) ?: -1
  }

  fun getMEID(): String {
    return (getValue(DeviceInfoType.MEID.name) as? String) ?: ""
  }

  fun getMacDefault(): String {
    return (getValue(DeviceInfoType.MAC_ADDRESS.name) as? String) ?: ""
  }

  fun getManufacturer(): String {
    return (getValue(DeviceInfoType.BUILD_MANUFACTURER.name) as? String) ?: ""
  }

  fun getModel(): String {
    return (getValue(DeviceInfoType.BUILD_MODEL.name) as? String) ?: ""
  }

  fun getProduct(): String {
    return (getValue(DeviceInfoType.BUILD_PRODUCT.name) as? String) ?: ""
  }

  fun getSerial(): String {
    return (getValue(DeviceInfoType.BUILD_SERIAL.name) as? String) ?: ""
  }

  fun getSimSerialNumber(): String {
    return (getValue(DeviceInfoType.SIM_SERIAL_NUMBER.name) as? String) ?: ""
  }

  fun getUUID(): String {
    return (getValue(DeviceInfoType.UUID.name) as? String) ?: ""
  }

  /**
   * Because this goes through getSensitiveBean, reading an unregistered key throws unless
   * interceptAll is set.
   */
  fun getValue(key: String): Any? {
    return if (!interceptAll) {
      getSensitiveBean(key).getValue()
    } else {
      null
    }
  }

  /**
   * Re-registering a key replaces its mode and lambda. A limit left at -1 keeps any earlier value,
   * and a cache object already created for the key is not replaced.
   */
  @JvmOverloads
  fun setKeyCacheType(
    key: String,
    cacheType: FrequencyMode,
    maxCount: Int = -1,
    timeRange: Long = -1L,
    getValue: () -> Any
  ) {
    sensitiveMap[key] = cacheType
    getValueMap[key] = getValue
    if (maxCount != -1) {
      maxCountMap[key] = maxCount
    }
    if (timeRange != -1L) {
      timeRangeMap[key] = timeRange
    }
  }
}

package com.qcloud.cos.client.sensitive.base;

/**
 * 设备信息类型: <br>
 * BUILD_BRAND：设备的品牌<br>
 * BUILD_MANUFACTURER：设备的制造商<br>
 * BUILD_PRODUCT：设备的机型名称<br>
 * BUILD_DEVICE：设备的参考硬件<br>
 * BUILD_DISPLAY：设备的显示ID<br>
 * BUILD_FINGERPRINT：设备标识符<br>
 * BUILD_HARDWARE：设备的硬件型号<br>
 * BUILD_ID：设备的修订号<br>
 * BUILD_MODEL：设备的机型<br>
 * BUILD_SERIAL：设备的序列号<br>
 * BUILD_VERSION_RELEASE：设备所运行的 Android 操作系统类型<br>
 * BUILD_VERSION_SDK：设备所运行的 Android 操作系统 SDK<br>
 * BUILD_VERSION_SDK_INT：设备所运行的 Android 操作系统 SDK<br>
 * MAC_ADDRESS：设备的 RFC 822 MAC 地址<br>
 * ANDROID_ID：设备的Android ID<br>
 * COPY_INFO：通过BROADCAST_ACTION类型的INTENT获取的MAC地址和设备Id等信息<br>
 * APP_INSTALL_LIST：应用安装列表，包含应用package_name和应用名字<br>
 * GPS：经纬度<br>
 * LAC：设备的基站区域码，移动设备专用，移动设备当连接到网络时，会读取LAC信息<br>
 * CID：基站id，移动设备专用，移动设备当连接到网络时，会读取CID信息<br>
 * IMEI：设备的移动设备标识(International Mobile Equipment Identity)，移动设备专用<br>
 * DEVICE_ID：设备的软件标识（IMEI/MEID for CDMA phones)<br>
 * UUID：系统成为的UUID<br>
 * MEID：移动设备上的基本频道号<br>
 * SIM_SERIAL_NUMBER：移动设备上SIM卡的序列号<br>
 *
 **/
public enum DeviceInfoType {
    /**
     * Blank lines split the constants into groups: build and identity fields, intent and app-list
     * data, location and cell data, then telephony identifiers.
     */
    BUILD_BRAND,
    BUILD_MANUFACTURER,
    BUILD_PRODUCT,
    BUILD_DEVICE,
    BUILD_DISPLAY,
    BUILD_FINGERPRINT,
    BUILD_HARDWARE,
    BUILD_ID,
    BUILD_MODEL,
    BUILD_SERIAL,
    BUILD_VERSION_RELEASE,
    BUILD_VERSION_SDK,
    BUILD_VERSION_SDK_INT,
    MAC_ADDRESS,
    ANDROID_ID,

    /**
     * These two come from a broadcast intent and the installed-app list rather than from build
     * fields.
     */
    COPY_INFO,
    APP_INSTALL_LIST,

    /**
     * Location and cell values; per the type's doc, LAC and CID are read only on mobile devices
     * connected to a network.
     */
    GPS,
    LAC,
    CID,

    /**
     * Mobile-device identifiers, including the SIM serial number.
     */
    IMEI,
    DEVICE_ID,
    UUID,
    MEID,
    SIM_SERIAL_NUMBER
}

/*
 * Allows a fetch only while the inherited getValue returns null.
 */
package com.qcloud.cos.client.sensitive.base

internal class OnlyOneInProcessCache(key: String) : BaseCache(key) {
    override fun isAvailable(): Boolean {
        return getValue() == null
    }

}

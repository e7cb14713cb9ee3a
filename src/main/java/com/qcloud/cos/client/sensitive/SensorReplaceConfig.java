/*
 * Declares no members; @Keep keeps the class through code shrinking.
 */
package com.qcloud.cos.client.sensitive;

import androidx.annotation.Keep;

@Keep
public class SensorReplaceConfig {
}

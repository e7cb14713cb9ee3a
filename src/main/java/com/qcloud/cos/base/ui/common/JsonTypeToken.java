package com.qcloud.cos.base.ui.common;

import com.google.gson.reflect.TypeToken;

/**
 * Json 类型的封装
 */
class JsonTypeToken extends TypeToken {
}

/*
 * Marker type bounding the data carried by fragments, view models and sources.
 */
package com.qcloud.cos.base.ui.framework;

public interface UiModel {
}

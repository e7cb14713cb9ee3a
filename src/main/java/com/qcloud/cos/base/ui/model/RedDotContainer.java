/*
 * Supplies the ViewGroup into which RedDotManager places a badge view.
 */
package com.qcloud.cos.base.ui.model;

import android.view.ViewGroup;

public interface RedDotContainer {
    public ViewGroup getContainer();
}

/*
 * Contract that maps an object name to a new name wrapped in a ValueFactory.
 */
package com.qcloud.cos.base.coslib.api.action;

import com.qcloud.cos.base.ui.value.ValueFactory;

public interface RenameObjectAction {
    public ValueFactory<String> rename(String name);
}

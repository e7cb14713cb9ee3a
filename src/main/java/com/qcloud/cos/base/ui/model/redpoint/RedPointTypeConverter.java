package com.qcloud.cos.base.ui.model.redpoint;

import com.qcloud.cos.base.ui.model.RedDotType;

/**
 * Converts {@link RedDotType} to and from the code stored in the database.
 */
public class RedPointTypeConverter {

    /**
     * Must be the inverse of toCode so that a type survives the round trip through the type
     * column.
     */
    public RedDotType toType(int code) {
        return RedDotType.fromCode(code);
    }

    public int toCode(RedDotType type) {
        return RedDotType.codeOf(type);
    }
}

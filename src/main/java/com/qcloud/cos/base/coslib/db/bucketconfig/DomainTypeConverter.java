/*
 * Converts between DomainType and its integer code in both directions, through fromCode and
 * getCode.
 */
package com.qcloud.cos.base.coslib.db.bucketconfig;

public class DomainTypeConverter {
    public DomainType toDomainType(int value) {
        return DomainType.fromCode(value);
    }
    public int toCode(DomainType value) {
        return value.getCode();
    }
}

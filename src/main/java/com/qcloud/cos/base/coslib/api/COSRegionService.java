/*
 * Declares an empty public class with no fields or methods.
 */
package com.qcloud.cos.base.coslib.api;

public class COSRegionService {
}

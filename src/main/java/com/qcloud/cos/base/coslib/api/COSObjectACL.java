/*
 * Three ACL choices for an object: inherit, public or private.
 */
package com.qcloud.cos.base.coslib.api;

public enum COSObjectACL {
    INHERIT,
    PUBLIC,
    PRIVATE
}

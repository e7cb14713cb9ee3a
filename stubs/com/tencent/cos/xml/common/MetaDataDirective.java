// Stand-in for the object-storage SDK's copy metadata directive (stubs/, see README).
package com.tencent.cos.xml.common;

/**
 * Each metadata directive carries its string value.
 */
public enum MetaDataDirective {
    COPY("Copy"),
    REPLACED("Replaced");

    private final String directive;

    MetaDataDirective(String directive) {
        this.directive = directive;
    }

    public String getMetaDirective() {
        return directive;
    }
}

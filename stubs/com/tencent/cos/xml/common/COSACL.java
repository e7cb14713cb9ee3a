// Stand-in for the object-storage SDK's canned ACL values (stubs/, see README).
package com.tencent.cos.xml.common;

/**
 * Each canned ACL constant carries its string value.
 */
public enum COSACL {
    DEFAULT("default"),
    PRIVATE("private"),
    PUBLIC_READ("public-read"),
    PUBLIC_READ_WRITE("public-read-write");

    private final String acl;

    COSACL(String acl) {
        this.acl = acl;
    }

    public String getAcl() {
        return acl;
    }
}

// Stand-in for the object-storage SDK's shared ACL write setters (canned ACL, grant headers, policy body) (stubs/, see README).
package com.tencent.cos.xml.model;

import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.model.tag.ACLAccount;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;

import java.util.ArrayList;
import java.util.Collections;

public abstract class AclRequest extends CosXmlRequest {
    protected String cosPath;
    private AccessControlPolicy accessControlPolicy;

    protected AclRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setXCOSACL(COSACL acl) {
        if (acl != null) {
            requestHeaders.put("x-cos-acl", new ArrayList<>(Collections.singletonList(acl.getAcl())));
        }
    }

    public void setXCOSGrantRead(ACLAccount account) {
        grant("x-cos-grant-read", account);
    }

    public void setXCOSGrantWrite(ACLAccount account) {
        grant("x-cos-grant-write", account);
    }

    public void setXCOSGrantReadACP(ACLAccount account) {
        grant("x-cos-grant-read-acp", account);
    }

    public void setXCOSGrantWriteACP(ACLAccount account) {
        grant("x-cos-grant-write-acp", account);
    }

    public void setXCOSReadFullControl(ACLAccount account) {
        grant("x-cos-grant-full-control", account);
    }

    public void setAccessControlPolicy(AccessControlPolicy accessControlPolicy) {
        this.accessControlPolicy = accessControlPolicy;
    }

    public AccessControlPolicy getAccessControlPolicy() {
        return accessControlPolicy;
    }

    private void grant(String header, ACLAccount account) {
        if (account != null && !account.getIds().isEmpty()) {
            requestHeaders.put(header, new ArrayList<>(Collections.singletonList(account.getAccount())));
        }
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}

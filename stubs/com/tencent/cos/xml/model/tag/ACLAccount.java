// Stand-in for the object-storage SDK's list of grantee accounts for an ACL grant header (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ACLAccount {
    private final List<String> ids = new ArrayList<>();

    public void addAccount(String ownerUin, String subUin) {
        ids.add("qcs::cam::uin/" + ownerUin + ":uin/" + subUin);
    }

    /** Grantee ids, e.g. "qcs::cam::uin/100:uin/200". */
    public List<String> getIds() {
        return ids;
    }

    /** The grant header value: id="...",id="...". */
    public String getAccount() {
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append("id=\"").append(id).append('"');
        }
        return text.toString();
    }
}

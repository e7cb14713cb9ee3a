// Stand-in for the object-storage SDK's ACL document (stubs/, see README).
package com.tencent.cos.xml.model.tag;

import java.util.List;

public class AccessControlPolicy {
    public Owner owner;
    public AccessControlList accessControlList;

    public static class Owner {
        public String id;
        public String displayName;

        @Override
        public String toString() {
            return "{Owner:\nId:" + id + "\nDisplayName:" + displayName + "\n}";
        }
    }

    public static class AccessControlList {
        public List<Grant> grants;

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder("{AccessControlList:\n");
            if (grants != null) {
                for (Grant grant : grants) {
                    text.append(grant).append("\n");
                }
            }
            return text.append("}").toString();
        }
    }

    public static class Grant {
        public Grantee grantee;
        public String permission;

        @Override
        public String toString() {
            return "{Grant:\n" + grantee + "\nPermission:" + permission + "\n}";
        }
    }

    public static class Grantee {
        public String uri;
        public String id;
        public String displayName;

        @Override
        public String toString() {
            return "{Grantee:\nURI:" + uri + "\nId:" + id + "\nDisplayName:" + displayName + "\n}";
        }
    }

    @Override
    public String toString() {
        return "{AccessControlPolicy:\n" + owner + "\n" + accessControlList + "\n}";
    }
}

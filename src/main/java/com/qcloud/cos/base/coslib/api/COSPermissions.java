/*
 * Models the ACL of a bucket or object as one grant set for all users plus a list of per-user
 * grants. AllUsersPermission maps its permission strings, or its defaultPermission flag, both to a
 * display string from resources and to a COSACL. UserPermission supports DiffableItem comparisons
 * and orders the root user, whose uin equals ownerUin, first. Both addPermission methods ignore
 * null and exact duplicates.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.tencent.cos.xml.common.COSACL;

import app.cloud.storage.core.R;

import java.util.LinkedList;
import java.util.List;

public class COSPermissions {
    public AllUsersPermission allUsersPermission;
    public List<UserPermission> userPermissions;

    /**
     * Starts with an empty all-users grant and an empty LinkedList of user grants that callers can
     * append to.
     */
    public COSPermissions() {
        this(new AllUsersPermission(), new LinkedList<UserPermission>());
    }

    public COSPermissions(AllUsersPermission allUsersPermission, List<UserPermission> userPermissions) {
        this.allUsersPermission = allUsersPermission;
        this.userPermissions = userPermissions;
    }

    public static class AllUsersPermission {
        public boolean defaultPermission;
        public List<String> permissions;

        public AllUsersPermission() {
            this(new LinkedList<String>());
        }

        public AllUsersPermission(List<String> permissions) {
            // Starts false, so an empty list reads as private until the flag is set.
            this.defaultPermission = false;
            this.permissions = permissions;
        }

        public void addPermission(String permission) {
            if (permission == null) {
                return;
            }

            // The duplicate check is exact and case-sensitive, so "read" and "READ" are both kept,
            // though the readers below treat them alike.
            boolean exist = false;
            for (String item : permissions) {
                if (item.compareTo(permission) == 0) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                permissions.add(permission);
            }
        }

        /**
         * The default flag wins outright. Otherwise, for example, ["READ", "WRITE"] or
         * ["FULL_CONTROL"] gives public read-write, ["WRITE"] alone gives the private read-write
         * string, and an empty list gives private_none. Unknown strings are ignored.
         */
        public String readablePermission() {
            Resources resources = CosApplication.getInstance().getResources();
            if (defaultPermission) {
                return resources.getString(R.string.system_default);
            }

            // info records a read grant and warn a write grant; FULL_CONTROL sets both.
            boolean info = false, warn = false;
            for (String item : permissions) {
                if ("READ".equalsIgnoreCase(item)) {
                    info = true;
                } else if ("WRITE".equalsIgnoreCase(item)) {
                    warn = true;
                } else if ("FULL_CONTROL".equalsIgnoreCase(item)) {
                    warn = true;
                    info = true;
                }
            }
            if (info && warn) {
                return resources.getString(R.string.public_read_write);
            }
            if (info) {
                return resources.getString(R.string.public_read);
            }
            if (warn) {
                return resources.getString(R.string.private_read_write);
            }
            return resources.getString(R.string.private_none);
        }

        /**
         * Same classification as readablePermission. READ maps to PUBLIC_READ, READ with WRITE to
         * PUBLIC_READ_WRITE, WRITE alone to DEFAULT, and nothing to PRIVATE.
         */
        public COSACL toCOSACL() {
            if (defaultPermission) {
                return COSACL.DEFAULT;
            }

            boolean info = false, warn = false;
            for (String item : permissions) {
                if ("READ".equalsIgnoreCase(item)) {
                    info = true;
                } else if ("WRITE".equalsIgnoreCase(item)) {
                    warn = true;
                } else if ("FULL_CONTROL".equalsIgnoreCase(item)) {
                    warn = true;
                    info = true;
                }
            }

            if (info && warn) {
                return COSACL.PUBLIC_READ_WRITE;
            }
            if (info) {
                return COSACL.PUBLIC_READ;
            }
            if (warn) {
                return COSACL.DEFAULT;
            }
            return COSACL.PRIVATE;
        }
    }

    public static class UserPermission implements DiffableItem<UserPermission> {
        public String uin;
        public String ownerUin;
        public List<String> permissions;

        public UserPermission() {}

        public UserPermission(String uin, String ownerUin) {
            this(uin, ownerUin, new LinkedList<String>());
        }

        public UserPermission(String uin, String ownerUin, List<String> permissions) {
            this.uin = uin;
            this.ownerUin = ownerUin;
            this.permissions = permissions;
        }

        public void addPermission(String permission) {
            if (permission == null) {
                return;
            }

            boolean exist = false;
            for (String item : permissions) {
                if (item.compareTo(permission) == 0) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                permissions.add(permission);
            }
        }

        /**
         * Untyped entry point; an argument that is not a UserPermission throws ClassCastException.
         */
        public int compare(Object rhs) {
            return compare((UserPermission) rhs);
        }

        /**
         * A null uin never counts as root.
         */
        public boolean isRootUserPermission() {
            return uin != null && uin.equals(ownerUin);
        }

        /**
         * Orders null arguments first, then the root user, then others by PathUtils.compareStrings
         * on uin. For example, a root "100" against a non-root "200" returns -1.
         */
        public int compare(UserPermission o2) {
            if (o2 == null) {
                return 1;
            }

            if (isRootUserPermission() && !o2.isRootUserPermission()) {
                return -1;
            } else if (!isRootUserPermission() && o2.isRootUserPermission()) {
                return 1;
            }

            return PathUtils.compareStrings(uin, o2.uin);
        }

        @Override
        public boolean areItemsTheSame(UserPermission rhs) {
            if (rhs == null) {
                return false;
            }
            // Identity is uin alone; a null uin on this item throws NullPointerException.
            return this.uin.equals(rhs.uin);
        }

        @Override
        public boolean areContentsTheSame(UserPermission rhs) {
            if (rhs == null) {
                return false;
            }
            // Content equality also needs the same owner and permission list, as judged by the
            // PathUtils helpers.
            return PathUtils.compareStrings(uin, rhs.uin) == 0
                    && PathUtils.compareStrings(ownerUin, rhs.ownerUin) == 0
                    && PathUtils.compareLists(permissions, rhs.permissions) == 0;
        }

        @Nullable
        @Override
        public Object payload(UserPermission rhs) {
            // No change payload is supplied for a changed item.
            return null;
        }
    }
}

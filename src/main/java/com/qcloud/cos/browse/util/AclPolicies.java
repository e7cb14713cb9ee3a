/*
 * Builds an access control policy from a canned ACL and a list of per-user permissions.
 * buildPolicy sorts the user permissions and sets the owner from the current account. It then adds
 * the public grants that buildPublicGrants derives from the ACL, followed by one grant for each
 * permission string of each user. Owner and grantee ids use the same CAM uin template, filled with
 * two values.
 */
package com.qcloud.cos.browse.util;

import com.qcloud.cos.base.coslib.api.COSPermissions;
import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;

import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AclPolicies {

    public static AccessControlPolicy buildPolicy(COSACL cosacl, List<COSPermissions.UserPermission> userPermissions) {

        // Sorts the caller's list in place by UserPermission.compare, so the user grants follow
        // that order and the caller sees the list reordered.
        Collections.sort(userPermissions, new Comparator<COSPermissions.UserPermission>() {
            @Override
            public int compare(COSPermissions.UserPermission left, COSPermissions.UserPermission right) {
                return left.compare(right);
            }
        });

        AccountInfo accountInfo = CurrentAccount.getInstance().getAccount();

        AccessControlPolicy accessControlPolicy = new AccessControlPolicy();
        AccessControlPolicy.Owner owner = new AccessControlPolicy.Owner();
        // With no current account the owner gets no id; otherwise both uin slots are filled with
        // the account token.
        if (accountInfo != null) {
            owner.id = String.format("qcs::cam::uin/%s:uin/%s",
                    accountInfo.getToken(), accountInfo.getToken());
        }

        AccessControlPolicy.AccessControlList accessControlList = new AccessControlPolicy.AccessControlList();
        List<AccessControlPolicy.Grant> grants = new LinkedList<>();
        accessControlList.grants = grants;

        accessControlPolicy.accessControlList = accessControlList;
        accessControlPolicy.owner = owner;

        grants.addAll(buildPublicGrants(cosacl));

        // One grant per permission string: a user holding READ and WRITE yields two grants with
        // the same grantee id, built from ownerUin then uin.
        for (COSPermissions.UserPermission permission : userPermissions) {
            for (String cosPermission : permission.permissions) {
                AccessControlPolicy.Grant grant = new AccessControlPolicy.Grant();
                AccessControlPolicy.Grantee grantee = new AccessControlPolicy.Grantee();
                grantee.id = String.format("qcs::cam::uin/%s:uin/%s",
                        permission.ownerUin, permission.uin);
                grant.grantee = grantee;
                grant.permission = cosPermission;
                grants.add(grant);
            }
        }

        return accessControlPolicy;
    }

    /**
     * Public-read gives one READ grant to the all-users group, and public-read-write gives READ
     * then WRITE. Any other value, null included, gives an empty list.
     */
    public static LinkedList<AccessControlPolicy.Grant> buildPublicGrants(COSACL acl) {
        LinkedList<AccessControlPolicy.Grant> publicGrant = new LinkedList<>();

        if ( acl == COSACL.PUBLIC_READ ) {

            AccessControlPolicy.Grant grant = new AccessControlPolicy.Grant();
            AccessControlPolicy.Grantee grantee = new AccessControlPolicy.Grantee();
            // Everyone is addressed by a group URI instead of an id.
            grantee.uri = "http://cam.qcloud.com/groups/global/AllUsers";
            grant.grantee = grantee;
            grant.permission = "READ";
            publicGrant.add(grant);

        } else if ( acl == COSACL.PUBLIC_READ_WRITE ) {

            AccessControlPolicy.Grant grant = new AccessControlPolicy.Grant();
            AccessControlPolicy.Grantee grantee = new AccessControlPolicy.Grantee();
            grantee.uri = "http://cam.qcloud.com/groups/global/AllUsers";
            grant.grantee = grantee;
            grant.permission = "READ";
            publicGrant.add(grant);

            grant = new AccessControlPolicy.Grant();
            grantee = new AccessControlPolicy.Grantee();
            grantee.uri = "http://cam.qcloud.com/groups/global/AllUsers";
            grant.grantee = grantee;
            grant.permission = "WRITE";
            publicGrant.add(grant);
        }

        return publicGrant;
    }
}

/*
 * Lists the steps of a permission-change flow. Each step maps to the Chinese label that
 * reportBucketDetailStatus sends as the "status" value.
 */
package app.track.event;

public enum AuthorityStep {
    START, // 开始
    MODIFY_AUTHORITY_START, // 点击修改权限
    MODIFY_AUTHORITY_SUCCESS, // 修改权限成功
    CHECK_DOMAIN, // 查看域名
    ;

    public String getLabel() {
        String ret = "NONE";
        switch (this) {
            case START:
                ret = "开始";
                break;
            case MODIFY_AUTHORITY_START:
                ret = "点击修改权限";
                break;
            case MODIFY_AUTHORITY_SUCCESS:
                ret = "修改权限成功";
                break;
            case CHECK_DOMAIN:
                ret = "查看域名";
                break;
            // Every constant has a case above, so "NONE" is returned only for a constant added
            // without one.
            default:
                // nothing
        }
        return ret;
    }
}

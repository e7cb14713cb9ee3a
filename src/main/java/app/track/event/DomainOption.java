/*
 * Two options whose getLabel text reportFileDetailOperation sends under the "action" key of
 * file_detail_operation; a constant without a case would yield "NONE".
 */
package app.track.event;

public enum DomainOption {
    CHECK_DOMAIN, // 指定域名
    MORE_OPTION, // 菜单选择
    ;

    public String getLabel() {
        String ret = "NONE";
        switch (this) {
            case CHECK_DOMAIN:
                ret = "指定域名";
                break;
            case MORE_OPTION:
                ret = "菜单选择";
                break;
            default:
                // nothing
        }
        return ret;
    }
}

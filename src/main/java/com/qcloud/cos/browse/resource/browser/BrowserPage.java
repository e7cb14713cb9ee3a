/*
 * Base fragment for pages in a stack run by a BrowserManager. A page opens another page by handing
 * over its own manager and pushing it, and a back press pops the stack. The hidden and shown
 * callbacks are empty hooks that the manager calls when the stack changes.
 */
package com.qcloud.cos.browse.resource.browser;

import com.qcloud.cos.base.ui.framework.BaseFragment;
import com.qcloud.cos.base.ui.log.LogHelper;

public abstract class BrowserPage extends BaseFragment {
    protected boolean hidden;

    private BrowserManager manager;

    public void setManager(BrowserManager manager) {
        this.manager = manager;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Without a manager the request is only logged. A target page that already has a manager keeps
     * it.
     */
    public void openPage(BrowserPage page) {
        if (manager == null) {
            LogHelper.error(BrowserPage.class, "browserManager is null !!!");
            return;
        }

        if (page.getManager() == null) {
            page.setManager(manager);
        }

        if (manager != null) {
            manager.pushPage(page);
        }
    }

    public boolean onBackPressed() {
        if (manager != null) {
            return manager.popPage();
        }
        return false;
    }

    public BrowserManager getManager() {
        return manager;
    }

    /**
     * 页面出栈或被新入栈的页面覆盖时回调。
     */
    public void onPageHidden() {

    }

    /**
     * 页面入栈或重新回到栈顶时回调。
     */
    public void onPageShown() {

    }

    public void onFocusChanged(boolean hasFocus) {

    }
}

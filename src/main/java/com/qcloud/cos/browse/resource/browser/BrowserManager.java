/*
 * Keeps a stack of browser pages, with the last element on top. pushPage hides the current top
 * before showing the new page, and popPage hides the removed page before reshowing the one
 * beneath. A registered listener hears each push and each successful pop, after the page callbacks
 * have run.
 */
package com.qcloud.cos.browse.resource.browser;

import java.util.LinkedList;

public class BrowserManager {
    private LinkedList<BrowserPage> pages = new LinkedList<>();
    private PageListener listener;

    public BrowserPage getTopPage() {
        return pages.isEmpty() ? null : pages.getLast();
    }

    /**
     * Returns false and fires no callback when the stack is empty.
     */
    public boolean popPage() {
        if (pages.isEmpty()) {
            return false;
        }
        BrowserPage out = pages.removeLast();
        if (out != null) {
            out.onPageHidden();
        }
        if (!pages.isEmpty()) {
            BrowserPage top = pages.getLast();
            if (top != null) {
                top.onPageShown();
            }
        }
        if (listener != null) {
            listener.onPagePopped();
        }
        return true;
    }

    /**
     * page must not be null, since onPageShown is called on it directly.
     */
    public void pushPage(BrowserPage page) {
        if (!pages.isEmpty()) {
            BrowserPage top = pages.getLast();
            if (top != null) {
                top.onPageHidden();
            }
        }

        pages.addLast(page);
        page.onPageShown();
        if (listener != null) {
            listener.onPagePushed(page);
        }
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {

    }

    public interface PageListener {
        void onPagePushed(BrowserPage page);
        void onPagePopped();
    }
}

/*
 * Hosts a stack of browser pages in a ViewPager, with FavoritesFragment as the root.
 * BrowserManager reports each push and pop through a listener. A push appends the page to the
 * adapter and scrolls to it. A pop scrolls back one page and sets pendingRefresh, so the top
 * fragment is removed only once scrolling comes to rest. While the pager settles, the frozen flag
 * blocks back presses and is passed to the manager. At idle, focus moves from the old current page
 * to the new one.
 */
package com.qcloud.cos.browse.resource.favorites;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qcloud.cos.base.ui.framework.BaseActivity;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.pager.FragmentListAdapter;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.browser.BrowserManager;
import com.qcloud.cos.browse.resource.browser.BrowserPage;
import com.tencent.qcloud.router.annotation.Route;

@Route(path = "/browse/favorites")
public class FavoritesActivity extends BaseActivity {
    ViewPager pager;
    BrowserManager fragmentController;

    private int currentPage;
    private boolean pendingRefresh;

    private boolean frozen;

    private void frozenFragment(boolean flag) {
        frozen = flag;
        // The frozen flag is passed as-is to the manager's setVisible.
        fragmentController.setVisible(flag);
    }

    private boolean isFrostFragment() {
        return frozen;
    }

    @Override
    protected void findViews() {
        ScreenUtils.applyTranslucentStatus(this);
        pager = findViewById(R.id.favoritesPager);
        fragmentController = new BrowserManager();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        BrowserPage rootFragment = new FavoritesFragment();
        rootFragment.setManager(fragmentController);

        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());
        fragmentController.setListener(new BrowserManager.PageListener() {

            @Override
            public void onPagePushed(BrowserPage page) {
                // Each pushed page is marked hidden before it is added.
                page.setHidden(true);
                adapter.addFragment(page);
                pager.setCurrentItem(adapter.getCount() - 1, true);
            }

            @Override
            public void onPagePopped() {
                pendingRefresh = true;
                // Count minus 2 is the page under the top one. The top page stays in the adapter
                // until the scroll goes idle, so the animation still has it to scroll away from.
                pager.setCurrentItem(adapter.getCount() - 2, true);
            }
        });
        fragmentController.pushPage(rootFragment);
        pager.setAdapter(adapter);
        // Keeps up to 7 pages on each side of the current one alive instead of destroying them.
        pager.setOffscreenPageLimit(7);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // At idle the order matters. The pager unfreezes first, then the previously
                    // current page loses focus while it may still be the popped page, then that
                    // page is removed, and only then is the new current page read and focused.
                    frozenFragment(false);
                    Fragment fragment = adapter.getItem(currentPage);
                    if (fragment instanceof BrowserPage) {
                        ((BrowserPage) fragment).onFocusChanged(false);
                    }
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        adapter.removeLastFragment();
                    }

                    currentPage = pager.getCurrentItem();
                    fragment = adapter.getItem(currentPage);
                    if (fragment instanceof BrowserPage) {
                        ((BrowserPage) fragment).onFocusChanged(true);
                    }
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // Only the settling phase freezes. A drag does not set the flag, so back stays
                    // enabled while dragging.
                    frozenFragment(true);
                }
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_favorites;
    }

    @Override
    public void onBackPressed() {
        // Back presses are dropped while the pager is settling.
        if (isFrostFragment()) return;
        BrowserPage page = fragmentController.getTopPage();
        // A non-root top page handles back itself. When the root favorites page is on top, the
        // activity finishes normally.
        if (page != null && !(page instanceof FavoritesFragment)) {
            page.onBackPressed();
            return;
        }
        super.onBackPressed();
    }
}

/*
 * Hosts a stack of browsing pages in a ViewPager, one pager item per page, with BrowserManager
 * deciding when pages are pushed or popped. A push appends the page and scrolls to it; a pop
 * scrolls back one item, and the now-hidden last item is removed only after the scroll settles.
 * While the pager settles the activity is marked frozen and back presses are ignored. When it goes
 * idle, the page left behind loses focus and the page shown gains it.
 */
package com.qcloud.cos.browse.resource;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qcloud.cos.base.ui.framework.BaseActivity;
import com.qcloud.cos.base.ui.pager.FragmentListAdapter;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.actions.BrowserListFragment;
import com.qcloud.cos.browse.resource.actions.ResourceListFragment;
import com.qcloud.cos.browse.resource.actions.VersionPickerFragment;
import com.qcloud.cos.browse.resource.browser.BrowserManager;
import com.qcloud.cos.browse.resource.browser.BrowserPage;
import com.tencent.qcloud.router.annotation.Route;

@Route(path = "/browse/folder")
public class BrowserFolderActivity extends BaseActivity {
    ViewPager viewPager;
    BrowserManager fragmentStack;

    /**
     * True while the pager is settling; reset when it goes idle.
     */
    private boolean frozen;
    /**
     * Set by a pop so that the next idle state removes the last pager item.
     */
    private boolean pendingScroll;
    /**
     * Pager index that last received focus, so it can be told it lost focus after the next scroll.
     */
    private int currentPage;

    private void frozenFragment(final boolean flag) {
        frozen = flag;
        fragmentStack.setVisible(flag);
    }

    private boolean isFrostFragment() {
        return frozen;
    }

    @Override
    protected void findViews() {
        ScreenUtils.applyTranslucentStatus(this);
        viewPager = findViewById(R.id.folderPager);
        fragmentStack = new BrowserManager();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        BrowserListFragment firstFragment;
        // Extras nested under "args" are lifted into the intent's own extras so the lookups below
        // find them.
        if (getIntent() != null && getIntent().getBundleExtra("args") != null) getIntent().putExtras(getIntent().getBundleExtra("args"));
        // A chooseRegion extra opens a version picker at the given region, bucket and prefix
        // instead of the resource list.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("chooseRegion"))) {
            firstFragment = new VersionPickerFragment();
            firstFragment.setAutoObserve(false);
            Bundle bundle = new Bundle();
            bundle.putString("region", getIntent().getStringExtra("chooseRegion"));
            bundle.putString("bucket", getIntent().getStringExtra("chooseBucket"));
            bundle.putString("prefix", getIntent().getStringExtra("choosePrefix"));
            firstFragment.setArguments(bundle);
        } else {
            firstFragment = new ResourceListFragment();
        }
        firstFragment.setHidden(true);
        firstFragment.setManager(fragmentStack);

        final FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());
        // The listener has to be in place before the first push, or the first fragment would never
        // reach the adapter.
        fragmentStack.setListener(new BrowserManager.PageListener() {
            @Override
            public void onPagePushed(final BrowserPage page) {
                page.setHidden(true);
                adapter.addFragment(page);
                viewPager.setCurrentItem(adapter.getCount() - 1, true);
            }

            @Override
            public void onPagePopped() {
                // The last page is removed once the scroll back has settled
                pendingScroll = true;
                // Example: with three items, a pop scrolls to index 1 while index 2 still exists;
                // when the scroll goes idle, index 2 loses focus and is removed, and index 1 gains
                // focus.
                viewPager.setCurrentItem(adapter.getCount() - 2, true);
            }
        });
        fragmentStack.pushPage(firstFragment);

        viewPager.setAdapter(adapter);
        // Keeps up to seven items on each side of the current one alive, so pages lower in the
        // stack keep their state while deeper pages are open.
        viewPager.setOffscreenPageLimit(7);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    frozenFragment(false);
                    // Focus is withdrawn from the old page before a pending removal, so even the
                    // page being removed is told it lost focus.
                    final Fragment oldPage = adapter.getItem(currentPage);
                    if (oldPage instanceof BrowserPage) {
                        ((BrowserPage) oldPage).onFocusChanged(false);
                    }

                    if (pendingScroll) {
                        pendingScroll = false;
                        adapter.removeLastFragment();
                    }
                    currentPage = viewPager.getCurrentItem();

                    final Fragment newPage = adapter.getItem(currentPage);
                    if (newPage instanceof BrowserPage) {
                        ((BrowserPage) newPage).onFocusChanged(true);
                    }
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    frozenFragment(true);
                }
            }
        });
    }


    @Override
    protected int layoutId() {
        return R.layout.activity_browser_folder;
    }


    @Override
    public void onBackPressed() {
        if (isFrostFragment()) {
            return;
        }
        // A version picker on top may consume the back press itself; otherwise default handling
        // applies.
        final BrowserPage page = fragmentStack.getTopPage();
        if (page instanceof VersionPickerFragment) {
            if (page.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}

/*
 * Static helpers shared by tests that need a folder page. open builds a new BrowserActivity,
 * pushes a folder page for the prefix and waits for its rows. row finds a bound row by its label,
 * and menu opens that row's more sheet and taps one of its entries. open does not destroy the
 * activity it builds; callers reach it through the page's getActivity().
 */
package com.qcloud.cos.browse.resource.actions;

import static com.qcloud.cos.testing.Wait.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.COSBrowserApp;
import com.qcloud.cos.testing.Press;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** A folder page as the main screen's bucket page opens it, its rows and row menu (test classes need FragmentTabHostShadow). */
public final class FolderPages {
    /**
     * Only static helpers; no instances.
     */
    private FolderPages() {
    }

    public static ResourceActionsFragment open(String region, String bucket, String prefix) throws Exception {
        ((COSBrowserApp) CosApplication.getInstance()).initBackupModule();
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // idle() with no duration runs every task already queued on the main looper, so the
        // activity's setup work is done before the push.
        shadowOf(Looper.getMainLooper()).idle();
        main.getFragmentDelegate().getBucketFragment().startFragment(new ResourceListFragment2(), region, bucket, prefix);
        shadowOf(Looper.getMainLooper()).idle();
        ResourceActionsFragment page = (ResourceActionsFragment) main.getFragmentDelegate().getForegroundObjectFragment();
        // The pager reports the settled page once its scroll ends.
        main.getFragmentDelegate().onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);
        // The wait only ends once the listing has items, so an empty folder makes it time out.
        waitUntil(() -> !page.browseAdapter.getItems().isEmpty());
        return page;
    }

    /** The row of the named object, the list laid out at phone size. */
    public static View row(ResourceActionsFragment page, String name) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only children bound within the 1920 px layout are searched; a row further down throws
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.objectItemName);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Presses a row's more button, then an entry of the sheet it shows (a file's or a folder's). */
    @SuppressWarnings("unchecked")
    public static void menu(ResourceActionsFragment page, String name, int itemId) throws Exception {
        Press.click(row(page, name).findViewById(R.id.objectItemAction));
        shadowOf(Looper.getMainLooper()).idle();
        // itemViews is a private SparseArray in BottomSheetMenuFragment that maps each entry id to
        // its view, read by reflection.
        Field views = BottomSheetMenuFragment.class.getDeclaredField("itemViews");
        views.setAccessible(true);
        Object sheet = page.getFragmentManager().findFragmentByTag("fileMoreOptions");
        // A file row shows "fileMoreOptions" and a folder row shows "directoryMoreOptions"; the
        // file tag is tried first.
        sheet = sheet != null ? sheet : page.getFragmentManager().findFragmentByTag("directoryMoreOptions");
        Press.click(((SparseArray<View>) views.get(sheet)).get(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Builds BrowserActivity with the backup module prepared and checks how its ViewPager2 is laid out
 * and switched. There are four pages, and the pager starts on index 3. The person tab moves it to
 * 2 and the transfer tab to 0, setCurrentTransferItem moves it to 1, and back returns it to 3.
 * Every step drains the main looper, because page changes and fragment creation are posted rather
 * than done at once.
 */
package com.qcloud.cos.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.qcloud.cos.browse.resource.actions.ResourceListFragment;
import com.qcloud.cos.client.ui.BackupFragment;
import com.qcloud.cos.transfer.ui.TransferFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qcloud.cos.testing.FragmentTabHostShadow;
import com.qcloud.cos.testing.Press;

/** The main screen builds its four pages, opens on the buckets page and switches pages from the tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentTabHostShadow.class)
public class BrowserActivityTest {

    @Test
    public void mainScreenPagesAndTabs() {
        // The splash screen prepares the backup module before it opens the main screen.
        ((COSBrowserApp) com.qcloud.cos.base.ui.CosApplication.getInstance()).initBackupModule();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Draining the main looper lets the pager attach its fragments before the delegate's
        // fragments are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(3, pager.getCurrentItem());
        assertTrue(activity.getFragmentDelegate().getBucketFragment() instanceof ResourceListFragment);
        assertNotNull(activity.getFragmentDelegate().getPhotoFragment());
        assertTrue(activity.getFragmentDelegate().getTransferFragment() instanceof TransferFragment);
        // Only the tab icons are checked for being on screen; the clicks below go to the larger
        // container views around them.
        for (int tab : new int[]{R.id.bucketTab, R.id.transferTab, R.id.personTab}) {
            Press.assertOnScreen(activity.findViewById(tab));
        }

        Press.click(activity.findViewById(R.id.personTabContainer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        Press.click(activity.findViewById(R.id.transferTabContainer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        // Before page 0 has been shown, the photo page is only checked to be non-null; once it has
        // been shown, it must be a BackupFragment.
        assertTrue(activity.getFragmentDelegate().getPhotoFragment() instanceof BackupFragment);

        activity.setCurrentTransferItem();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // Back from page 1 returns to index 3 instead of leaving the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
    }
}

/*
 * Takes the shared RedDotManager from the repository and registers a FrameLayout supplier for a
 * path. It then dispatches a point-type red dot for that same path. Because drawing happens
 * asynchronously, the test polls until a RedDotView has been added to the container, then checks
 * that the info is stored under the path.
 */
package com.qcloud.cos.base.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.qcloud.cos.base.ui.RepositoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A red dot dispatched for a registered path is stored and drawn in that path's container. */
@RunWith(RobolectricTestRunner.class)
public class RedDotManagerTest {

    @Test
    public void dispatchedRedDotIsDrawnInRegisteredContainer() throws InterruptedException {
        RedDotManager manager = RepositoryProvider.getRepository().getRedDotManager();
        FrameLayout badge = new FrameLayout(RuntimeEnvironment.getApplication());
        // The manager is handed a supplier lambda rather than the view itself, and it calls the
        // supplier to get the container for "main.test".
        manager.register(() -> badge, "main.test");
        manager.dispatch(RedDotInfoFactory.createPointInfo("main.test"));

        // Polls at most 100 times with a 50 ms sleep each round, so it waits up to about 5
        // seconds; each round idles the main looper so posted drawing can run, and the loop stops
        // as soon as a child appears.
        for (int i = 0; i < 100 && badge.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, badge.getChildCount());
        assertTrue(badge.getChildAt(0) instanceof RedDotView);
        assertNotNull(manager.getInfo("main.test"));
    }
}

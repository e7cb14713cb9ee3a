/*
 * Checks QRouter navigation after it is initialised with the application. A built path with string
 * extras starts its Activity, finishSrc starts the Activity from the given source and finishes
 * that source, and an unknown path starts nothing.
 */
package com.tencent.qcloud.router.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Routes from the QRouter_Loader_* tables open their Activity with the extras put on the postcard. */
@RunWith(RobolectricTestRunner.class)
public class QRouterTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The router is initialised before each test, with the application as its context.
        QRouter.getInstance().init(app);
    }

    @Test
    public void routeOpensItsActivityWithExtras() {
        QRouter.getInstance().build("/scan").withString("url", "https://share.example/s?id=1&token=t").navigation();

        // With no source Activity given, the start is recorded on the application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.qcloud.cos.base.ui.activity.ScanActivity", started.getComponent().getClassName());
        assertEquals("https://share.example/s?id=1&token=t", started.getStringExtra("url"));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity
        // Context, and the intent here carries that flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void finishSrcStartsFromTheSourceAndFinishesIt() {
        Activity source = Robolectric.buildActivity(Activity.class).setup().get();

        QRouter.getInstance().build("/scan").withString("key", "value").finishSrc(source).navigation();

        // With finishSrc, the start is recorded on the source Activity's shadow rather than on the
        // application's.
        Intent started = shadowOf(source).getNextStartedActivity();
        assertEquals("com.qcloud.cos.base.ui.activity.ScanActivity", started.getComponent().getClassName());
        assertEquals("value", started.getStringExtra("key"));
        assertTrue(source.isFinishing());
    }

    @Test
    public void unknownPathStartsNothing() {
        QRouter.getInstance().build("/no/such/page").withString("a", "b").navigation();

        // Navigating to an unknown path throws no exception, and the application records no start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

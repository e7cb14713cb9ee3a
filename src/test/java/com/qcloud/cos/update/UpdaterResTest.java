/*
 * Loads the upgrade reminder's icon and theme colour through the ids held in
 * UpdaterIconRes.iconRes and UpdaterThemeRes.themeRes. The icon's resource entry name must be
 * "upgrade", and the colour must equal the expected ARGB value.
 */
package com.qcloud.cos.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upgrade reminder's icon and theme colour resolve through the aapt-generated R. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterResTest {

    @Test
    public void upgradeReminderIconAndColourLoad() {
        Context context = RuntimeEnvironment.getApplication();
        Drawable icon = ContextCompat.getDrawable(context, UpdaterIconRes.iconRes);
        assertNotNull(icon);
        // getResourceEntryName returns only the entry name, without the package or the resource
        // type.
        assertEquals("upgrade", context.getResources().getResourceEntryName(UpdaterIconRes.iconRes));
        // The comparison is against the full int colour, including its alpha byte.
        assertEquals(0xFF006EFF, ContextCompat.getColor(context, UpdaterThemeRes.themeRes));
    }
}

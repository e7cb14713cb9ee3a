package com.qcloud.cos.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.ui.picker.WheelPickerDialog;
import com.qcloud.cos.browse.resource.AccessResourceActivity;
import com.qcloud.cos.testing.Press;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The add-access-path form asks for a region and a "bucket/prefix/" path, and returns them split. */
@RunWith(RobolectricTestRunner.class)
public class AccessPathFormTest {

    @Test
    public void refusesAMissingRegionThenReturnsTheSplitPath() throws Exception {
        RegionsManager.getInstance().init();
        AccessResourceActivity activity = Robolectric.buildActivity(AccessResourceActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.pathInput);
        input.setText("docs-1250000000/photos/");

        Press.click(activity.findViewById(R.id.cancel));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.regionRequired), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.regionText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WheelPickerDialog picker = (WheelPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("REION_TAG");
        Field callback = WheelPickerDialog.class.getDeclaredField("callback");
        callback.setAccessible(true);
        String label = RegionsManager.getInstance().readableRegions().get(0);
        ((WheelPickerDialog.PickerCallback) callback.get(picker)).onConfirm(label);

        Press.click(activity.findViewById(R.id.cancel));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(RegionsManager.getInstance().regionFromLabel(label), result.getStringExtra("region"));
        assertEquals("docs-1250000000", result.getStringExtra("bucket"));
        assertEquals("/photos/", result.getStringExtra("prefix"));
    }
}

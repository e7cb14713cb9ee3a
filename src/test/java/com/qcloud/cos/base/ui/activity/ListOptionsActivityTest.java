/*
 * Drives the single-choice list screen through the same intent arguments a caller would build with
 * createArguments: a title, a button label, three options and an optional preselected value. One
 * test clicks a row and then the action button, and reads the index the screen returns through its
 * shadow. The other test shows that confirming with nothing chosen leaves the screen open.
 */
package com.qcloud.cos.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.testing.Press;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The pick-one list returns the index of the option the user picked. */
@RunWith(RobolectricTestRunner.class)
public class ListOptionsActivityTest {

    /**
     * Builds and fully sets up the activity; chosen is forwarded unchanged as the last argument of
     * createArguments and may be null.
     */
    private ListOptionsActivity open(String chosen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListOptionsActivity.class);
        intent.putExtras(ListOptionsActivity.createArguments("Mode", "OK",
                new ArrayList<>(Arrays.asList("Light", "Dark", "System")), null, chosen));
        ListOptionsActivity activity = Robolectric.buildActivity(ListOptionsActivity.class, intent).setup().get();
        // Idling the main looper runs any posted work, so the list has laid out its rows before a
        // test looks up view holders.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pickedOptionIndexIsReturned() {
        ListOptionsActivity activity = open("light");
        RecyclerView list = activity.findViewById(R.id.optionsRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());

        // Adapter position 1 is "Dark", the second of the three options, so the result extra
        // "chosen" must be 1.
        Press.click(list.findViewHolderForAdapterPosition(1).itemView);
        // The row click's posted effects are allowed to settle before the confirm button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Press.click(activity.findViewById(R.id.action));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("chosen", -1));
    }

    @Test
    public void confirmWithoutSelectionDoesNothing() {
        ListOptionsActivity activity = open(null);
        // With a null preselection and no row clicked, pressing the action button must not finish
        // the screen.
        Press.click(activity.findViewById(R.id.action));
        assertFalse(activity.isFinishing());
    }
}

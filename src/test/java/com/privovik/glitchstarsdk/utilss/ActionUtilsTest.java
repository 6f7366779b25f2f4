/*
 * Checks the rating prompt that ActionUtils.numberBackVideo shows on back presses, counted through
 * ConfigFlurry across separate activities. The first back shows the prompt, the next two finish
 * the screen, and the fourth shows the prompt again and resets the count.
 */
package com.privovik.glitchstarsdk.utilss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.privovik.glitchstarsdk.init.ConfigFlurry;
import com.privovik.glitchstarsdk.init.ToolsAll;
import com.privovik.glitchstarsdk.rateApp.RateAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionUtilsTest {

    /**
     * Each call builds a fresh activity and sends one back press; the count lives in ConfigFlurry,
     * not in the activity, so it carries over from call to call.
     */
    private Activity back() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUtils.numberBackVideo(activity);
        return activity;
    }

    @Test
    public void ratePromptComesOnFirstBackAndThenEveryThirdBack() {
        // First back: the prompt shows instead of leaving; cancelling it leaves the screen.
        Activity first = back();
        assertFalse(first.isFinishing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RateAppDialog);
        assertTrue(prompt.isShowing());
        assertEquals(1, ConfigFlurry.getNumberBackApp(first));
        // Cancel closes the prompt and finishes the screen the back press came from.
        prompt.findViewById(ToolsAll.findViewId(first, "tv_cancel_dialog")).performClick();
        assertTrue(first.isFinishing());
        assertFalse(prompt.isShowing());

        // The next two backs just leave, counting up.
        Activity second = back();
        assertTrue(second.isFinishing());
        assertEquals(2, ConfigFlurry.getNumberBackApp(second));
        Activity third = back();
        assertTrue(third.isFinishing());
        assertEquals(3, ConfigFlurry.getNumberBackApp(third));

        // The fourth shows the prompt again and starts the count over; five stars open the store.
        Activity fourth = back();
        assertFalse(fourth.isFinishing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof RateAppDialog);
        assertTrue(again.isShowing());
        // The count restarts at 1 whenever the prompt shows, so after the first back the prompt
        // returns on every third back.
        assertEquals(1, ConfigFlurry.getNumberBackApp(fourth));
        again.findViewById(ToolsAll.findViewId(fourth, "img_five")).performClick();
        Intent store = shadowOf(fourth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Five stars opens the store page for this app's own package.
        assertEquals("market://details?id=" + fourth.getPackageName(), store.getDataString());
        assertFalse(again.isShowing());
    }
}

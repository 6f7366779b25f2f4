/*
 * Checks that ToolsAll turns resource names into the ids the generated R class holds, and gives 0
 * for a name with no resource. It also checks that Utils.initNativeAdMod finds the view named in a
 * screen under the given root and hides it.
 */
package com.privovik.glitchstarsdk.init;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.privovik.glitchstarsdk.config.Utils;
import com.pribelio.starglitch.vlogstar.vidvlog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsAllTest {

    @Test
    public void resourcesAreFoundByNameAndAdContainersStayEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(R.id.btn_exit_ok, ToolsAll.findViewId(activity, "btn_exit_ok"));
        assertEquals(R.layout.dialog_video_exit, ToolsAll.getIdLayout(activity, "dialog_video_exit"));
        assertEquals(R.color.transparent_color, ToolsAll.getIdColor(activity, "transparent_color"));
        assertEquals(0, ToolsAll.findViewId(activity, "no_such_view"));

        // An ad container named in a screen is found by its name and hidden: no ad fills it.
        FrameLayout root = new FrameLayout(activity);
        View container = new View(activity);
        // Any existing id works; the exit button's id gives the container a name that can be
        // looked up.
        container.setId(R.id.btn_exit_ok);
        root.addView(container);
        Utils.initNativeAdMod(activity, "btn_exit_ok", "Native@admob", root);
        assertEquals(View.GONE, container.getVisibility());
    }
}

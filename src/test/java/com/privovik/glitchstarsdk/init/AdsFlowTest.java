package com.privovik.glitchstarsdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.privovik.glitchstarsdk.removeads.IAPController;
import com.privovik.glitchstarsdk.removeads.RemoveAdsDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest {

    /**
     * Starts the launcher activity and follows the screens it opens, as a tap on the icon does.
     */
    private MainActivity launchHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null && !(activity instanceof MainActivity)) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return (MainActivity) activity;
    }

    @Test
    public void backOnHomeLeavesTheAppSinceNoAdFills() throws Exception {
        MainActivity home = launchHome();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void buyingWithoutAStoreLeavesAdsOn() throws Exception {
        MainActivity home = launchHome();
        View removeAds = home.findViewById(ToolsAll.findViewId(home, "fl_remove_ads"));
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        RemoveAdsDialog dialog = (RemoveAdsDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(ToolsAll.findViewId(home, "btn_iap_app")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(IAPController.getIAP(home));
        assertFalse(AdsUtil.isBuy(home));
        assertEquals(View.VISIBLE, removeAds.getVisibility());
    }
}

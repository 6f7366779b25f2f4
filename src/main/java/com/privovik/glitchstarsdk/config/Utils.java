/*
 * Every init method ignores its ad key and just hides the container it finds. The container is
 * found by resource name, either through the activity or under a given root view. A name that
 * resolves to no id, or a null activity, leaves everything unchanged.
 */
package com.privovik.glitchstarsdk.config;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.privovik.glitchstarsdk.init.ToolsAll;

/**
 * Ad containers named by view id. No ad network is linked, so no ad ever fills: each container is
 * hidden.
 */
public class Utils {

    public static void initBannerAdMob(Activity activity, String nameView, String adKey) {
        hide(find(activity, nameView, null));
    }

    public static void initNativeAdMod(Activity activity, String nameView, String adKey) {
        hide(find(activity, nameView, null));
    }

    public static void initNativeAdMod(Activity activity, String nameView, String adKey, View root) {
        hide(find(activity, nameView, root));
    }

    /**
     * A supplied layout is hidden directly, without any lookup by name.
     */
    public static void initNativeBannerAdMobDialog(Activity activity, String nameView, String adKey, LinearLayout layout) {
        hide(layout != null ? layout : find(activity, nameView, null));
    }

    /**
     * Returns null when there is no activity or the name is unknown, since getIdentifier gives 0.
     * With a root, only that subtree is searched.
     */
    private static View find(Activity activity, String nameView, View root) {
        if (activity == null) {
            return null;
        }
        int id = ToolsAll.findViewId(activity, nameView);
        if (id == 0) {
            return null;
        }
        return root != null ? root.findViewById(id) : activity.findViewById(id);
    }

    /**
     * GONE rather than INVISIBLE, so the container also stops taking up layout space.
     */
    private static void hide(View container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}

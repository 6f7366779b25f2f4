/*
 * Forwards a view-id lookup by name to ToolsAll.findViewId, which returns 0 when the name is
 * unknown.
 */
package com.utils;

import android.content.Context;

import com.privovik.glitchstarsdk.init.ToolsAll;

public class ToolsUtils {
    public static int findViewId(Context context, String name) {
        return ToolsAll.findViewId(context, name);
    }
}

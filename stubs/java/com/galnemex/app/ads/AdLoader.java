// Stand-in for the splash ad loader of an outside ad network (not available): loads nothing.
package com.galnemex.app.ads;

import android.app.Activity;

public class AdLoader {
    public static void load(Activity activity) {
    }
}

// Stand-in for the outside ad gate (ad networks not available): ads are off, nothing loads.
package nobo.svideop.lib.sysutillib;

import android.content.Context;

public class AdUtil {
    public static boolean isAdEnabled(Context context) {
        return false;
    }

    public static boolean canLoadAd(Context context) {
        return false;
    }
}

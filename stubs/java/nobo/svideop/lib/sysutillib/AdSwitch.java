// Stand-in for the outside ad switch (ad networks not available): ads are off.
package nobo.svideop.lib.sysutillib;

import android.content.Context;

public class AdSwitch {
    public static boolean isAdActivated(Context context) {
        return false;
    }
}

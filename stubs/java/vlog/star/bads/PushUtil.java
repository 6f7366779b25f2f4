// Stand-in for the outside push service (not available): schedules nothing.
package vlog.star.bads;

import android.app.Activity;

public class PushUtil {
    public static void startSpecial(Activity activity, int id, String title, String content, int delay, int repeat,
                                    String titleColor, String contentColor, String callback, String activityClassName) {
    }
}

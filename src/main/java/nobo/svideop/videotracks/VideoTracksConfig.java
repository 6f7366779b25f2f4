/*
 * Holds process-wide settings for the track widgets in static fields: the context, the typefaces,
 * the resource manager, the screen-size class and the track size. init must run before track
 * widgets are built, because they read the context from here when they are created.
 */
package nobo.svideop.videotracks;

import android.content.Context;
import android.graphics.Typeface;

import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoTracksConfig {

    public static Context context;
    public static Typeface boldTypeface,  regularTypeface;
    private static int trackWidth, trackHeight; //default w 63, h 53
    public static boolean isSmallScreen, isMediumScreen, isLargeScreen;
    public static WBManager wbManager;
    /** Animated timeline scrolling; on only for large screens, as MultipleTracksView does. */
    public static boolean smoothScrollEnabled;

    public static void init(Context context, Typeface boldTypeface, Typeface regularTypeface, WBManager wbManager) {
        VideoTracksConfig.context = context;
        VideoTracksConfig.boldTypeface = boldTypeface;
        VideoTracksConfig.regularTypeface = regularTypeface;
        VideoTracksConfig.wbManager = wbManager;

        // Screens up to 640 wide count as small, up to 720 as medium, and anything wider as large.
        // A width of 720 is medium, so smooth scrolling stays off.
        int screenWidth = DensityUtil.getScreenWidth(context);
        if(screenWidth<=640){
            isSmallScreen = true;
        }else if(screenWidth<=720){
            isMediumScreen = true;
        }else {isLargeScreen = true;}
        smoothScrollEnabled = isLargeScreen;

        trackWidth = DensityUtil.dip2px(VideoTracksConfig.context,63f);
        trackHeight = DensityUtil.dip2px(VideoTracksConfig.context,53f);
    }

    public static int getTrackWidth() {
        return trackWidth;
    }

    /**
     * Replaces the sizes that init set; the values are stored and returned exactly as given, with
     * no dp conversion.
     */
    public static void setTrackSize(int width, int height){
        trackWidth = width;
        trackHeight = height;
    }

    public static int getTrackHeight() {
        return trackHeight;
    }

}

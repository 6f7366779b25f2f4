/*
 * Static checks and launches keyed by package name; every check asks the package manager for the
 * package's info and treats only NameNotFoundException as absent.
 */
package nobo.svideop.lib.sysutillib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Package-manager checks for other apps.
 */
public final class AppInstallChecker {

    private AppInstallChecker() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra info, since only presence matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstagramInstalled(Context context) {
        return isInstalled(context, "com.instagram.android");
    }

    public static boolean isYoutubeInstalled(Context context) {
        return isInstalled(context, "com.google.android.youtube");
    }

    /**
     * Starts the named activity of an installed app; when the app is missing, opens its store
     * page instead.
     */
    public static void openApp(Context context, String packageName, String activityName) {
        Intent intent;
        if (isInstalled(context, packageName)) {
            intent = new Intent(Intent.ACTION_MAIN);
            // An explicit component needs the activity's full class name; a wrong name is caught
            // below rather than thrown.
            intent.setComponent(new ComponentName(packageName, activityName));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

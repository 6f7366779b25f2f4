/*
 * Shares one video file through ACTION_SEND, with the path turned into a FileProvider content Uri
 * and optional subject and text attached; the intent goes straight to the platform's package when
 * AppInstallChecker reports it installed, otherwise through the system chooser.
 */
package common.sdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import common.sdk.core.platform.SharePlatform;
import nobo.svideop.lib.sysutillib.AppInstallChecker;

/**
 * Sends a saved video to one app; when that app is not installed, the system chooser opens
 * instead.
 */
public class ShareUtil {

    private static final String AUTHORITY = "com.pribelio.starglitch.vlogstar.vidvlog.fileprovider";

    public static void share(Activity activity, SharePlatform platform, String title, String text, String videoPath) {
        // A null activity or path returns silently, while a null platform only sends the intent to
        // the chooser.
        if (activity == null || videoPath == null) {
            return;
        }
        try {
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths; the catch below then ends the share without a result.
            Uri contentUri = FileProvider.getUriForFile(activity, AUTHORITY, new File(videoPath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // Without this grant the receiving app cannot open the content Uri.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            if (title != null && !title.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (text != null && !text.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (platform != null && AppInstallChecker.isInstalled(activity, platform.getPackageName())) {
                shareIntent.setPackage(platform.getPackageName());
                activity.startActivity(shareIntent);
            } else {
                activity.startActivity(Intent.createChooser(shareIntent, null));
            }
        } catch (Exception e) {
            // Failures, including no app able to handle the intent, are only printed, so the
            // caller never learns of them.
            e.printStackTrace();
        }
    }
}

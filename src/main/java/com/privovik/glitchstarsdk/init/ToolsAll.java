package com.privovik.glitchstarsdk.init;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pribelio.starglitch.vlogstar.vidvlog.activity.SettingActivity;

/**
 * Resource lookups by name for the SDK screens, the store page and the feedback mail.
 */
public class ToolsAll {

    /**
     * Id of the view named name in the app's resources, 0 when there is none.
     */
    public static int findViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getIdColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Opens this app's page in the store app, or on the store website when no store app exists.
     */
    public static void gotoMarket(Context context) {
        gotoMarket(context, context.getPackageName());
    }

    /**
     * Opens the store page of pkg, with the same website fallback.
     */
    public static void gotoMarket(Context context, String pkg) {
        try {
            context.startActivity(marketIntent(context, "market://details?id=" + pkg));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(marketIntent(context, "https://play.google.com/store/apps/details?id=" + pkg));
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    private static Intent marketIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void showEmailFeedback(Activity activity) {
        SettingActivity.toMailFeedback(activity);
    }
}

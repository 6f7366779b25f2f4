/*
 * Fetches a list of other apps from the config server and shows them in a picker. showMoreApp
 * returns at once when there is no activity or base URL. Otherwise it runs the blocking
 * ConfigFlurry.readConfig on a new thread and hands a non-empty result back to the UI thread.
 * Tapping a row opens that package's store page through ToolsAll.gotoMarket.
 */
package com.privovik.glitchstarsdk.moreapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.annotations.SerializedName;
import com.privovik.glitchstarsdk.init.ConfigFlurry;
import com.privovik.glitchstarsdk.init.ToolsAll;

import java.util.List;

/**
 * "More apps": a list read from the config (ConfigFlurry.configBaseUrl + /config/moreapps.json,
 * [{"name","package","icon"}]). A tap opens that app's store page. Nothing shows while no config
 * is set or the list is empty.
 */
public class RemotesMoreApp {

    /**
     * Gson fills these fields by name; any other JSON field, such as icon, is ignored.
     */
    public static class MoreApp {
        String name;
        /**
         * "package" is a Java keyword, so the JSON key is mapped onto a differently named field.
         */
        @SerializedName("package")
        String packageName;
    }

    public static void showMoreApp(final Activity activity) {
        String base = ConfigFlurry.configBaseUrl;
        if (activity == null || base == null || base.isEmpty()) {
            return;
        }
        // readConfig makes a blocking network call, which must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MoreApp> apps = ConfigFlurry.readConfig("moreapps.json", MoreApp.class);
                if (apps == null || apps.isEmpty()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished during the request, and a dialog cannot
                        // be attached to a finishing activity's window.
                        if (!activity.isFinishing()) {
                            showDialog(activity, apps);
                        }
                    }
                });
            }
        }).start();
    }

    private static void showDialog(final Activity activity, final List<MoreApp> apps) {
        String[] names = new String[apps.size()];
        for (int i = 0; i < names.length; i++) {
            // A missing name falls back to the package; if both are missing the row has a null
            // label.
            names[i] = apps.get(i).name != null ? apps.get(i).name : apps.get(i).packageName;
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, and rows were built in list order, so it indexes
                        // apps directly.
                        ToolsAll.gotoMarket(activity, apps.get(which).packageName);
                    }
                })
                .show();
    }
}

/*
 * Shows a full-width update prompt built from the first entry of ConfigFlurry.mListUpdateVersion,
 * and the static showDialogUpdate is the entry point that decides whether to build and show it.
 * The layout and view IDs are resolved by name through ToolsAll in onCreate, so the layout must
 * define those names. The cancel button closes the dialog only when isCheckForceDismiss is true,
 * which showDialogUpdate sets to the opposite of the entry's isForce flag. The update button opens
 * the entry's URL with ACTION_VIEW. onCreate reads mainActivity and entry 0, so the four-argument
 * constructor and a non-empty list are needed.
 */
package com.privovik.glitchstarsdk.updateapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.privovik.glitchstarsdk.config.Utils;
import com.privovik.glitchstarsdk.init.ConfigFlurry;
import com.privovik.glitchstarsdk.init.ToolsAll;
import com.privovik.glitchstarsdk.removeads.IAPController;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;

public class UpdateVersionDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tvNameApp;
    private TextView tvContentVersion;
    private TextView tvCancelUpdateVersion;
    private TextView tvOkeUpdateVersion;
    private String mContent;
    private String mUrlAppUpdate;
    private onEventClick mOnEventClick;
    /**
     * When false, which marks a forced update, neither the cancel button nor dismissDialogUpdate
     * closes the dialog, and onCreate also blocks closing by an outside tap.
     */
    private boolean isCheckForceDismiss = false;
    /**
     * Used only in onCreate to read the display size; only the four-argument constructor sets it.
     */
    private Activity mainActivity;


    public void setOnEventClick(onEventClick mOnEventClick) {
        this.mOnEventClick = mOnEventClick;
    }



    public boolean isCheckForceDismiss() {
        return isCheckForceDismiss;
    }

    public void setCheckForceDismiss(boolean checkForceDismiss) {
        isCheckForceDismiss = checkForceDismiss;
    }

    /**
     * Sets only the context and theme, leaving content, URL and mainActivity unset, while onCreate
     * reads mainActivity.
     */
    public UpdateVersionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public UpdateVersionDialog(@NonNull Context context, String tvContent, String url, Activity activity) {
        super(context);
        this.mContext = context;
        this.mContent = tvContent;
        this.mUrlAppUpdate = url;
        mainActivity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_update_version"));
        // Makes the dialog window as wide as the activity's default display in pixels, so the
        // prompt spans the screen.
        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        tvNameApp = findViewById(ToolsAll.findViewId(mContext, "tv_name_app"));
        tvContentVersion = findViewById(ToolsAll.findViewId(mContext, "tv_content_update_version_dialog"));
        tvCancelUpdateVersion = findViewById(ToolsAll.findViewId(mContext, "btn_cancel_update_version_dialog"));
        tvOkeUpdateVersion = findViewById(ToolsAll.findViewId(mContext, "btn_oke_update_version_dialog"));
        // The title is read from list entry 0 rather than from a field, so the list must still
        // hold that entry when the dialog is created.
        tvNameApp.setText(ConfigFlurry.mListUpdateVersion.get(0).getTitle());
        tvContentVersion.setText(mContent);
        initEvent();
    }

    private void initEvent() {
        tvOkeUpdateVersion.setOnClickListener(this);
        tvCancelUpdateVersion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvCancelUpdateVersion.getId()) {
            // On a forced update this branch does nothing, and the prompt stays until the user
            // chooses update.
            if (isCheckForceDismiss()) {
                dismiss();
            }
        } else if (v.getId() == tvOkeUpdateVersion.getId()) {
            // Uses entry 0's URL rather than mUrlAppUpdate; the two match when the dialog comes
            // from showDialogUpdate.
            showUpdateApp(mContext, ConfigFlurry.mListUpdateVersion.get(0).getUrl());

        }
    }


    /**
     * Shows the dialog only when the list is non-empty and the first entry has status 1 and a
     * version code above the installed one.
     */
    public static void showDialogUpdate(Activity activity) {
        // Stays -1 if the package lookup throws, so any entry with a version code of 0 or more
        // then counts as newer. Example: entry 12 against installed 10 passes the check below.
        int versionCode = -1;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ConfigFlurry.mListUpdateVersion.size() != 0) {

            if (ConfigFlurry.mListUpdateVersion.get(0).getVersionCode() > versionCode) {
                if (ConfigFlurry.mListUpdateVersion.get(0).getStatus() == 1) {
                    Log.e("showDialogUpdate", "showDialogUpdate: " + versionCode + "......" + ConfigFlurry.mListUpdateVersion.get(0).getVersionCode());

                    UpdateVersionDialog dialog = new UpdateVersionDialog(activity, ConfigFlurry.mListUpdateVersion.get(0).getDes(), ConfigFlurry.mListUpdateVersion.get(0).getUrl(), activity);
                    // A forced entry disables the cancel button; a non-forced one lets it dismiss.
                    if (ConfigFlurry.mListUpdateVersion.get(0).isForce()) {
                        dialog.setCheckForceDismiss(false);
                    } else {
                        dialog.setCheckForceDismiss(true);
                    }
                    dialog.show();
                }
            }
        }
    }

    /**
     * Closes only for a non-forced update, but showNativeBanner runs in both cases.
     */
    public void dismissDialogUpdate() {
        if (isCheckForceDismiss()) {
            dismiss();
        }
        showNativeBanner();
    }

    public void showUpdateApp(final Context context, String appPackageName) {
        // Despite the parameter name, the value is parsed as a full URI, such as a store or web
        // link, and handed to whatever app handles ACTION_VIEW.
        Uri uri = Uri.parse(appPackageName);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                uri);
        try {
            context.startActivity(goToMarket);
            // Dismissal happens only after the launch succeeds, so a failed launch leaves the
            // prompt on screen.
            dismiss();
        } catch (ActivityNotFoundException e) {
            try {
                // The fallback sends an intent built from the same URI; only if that also throws
                // is the toast shown.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(appPackageName)));
            } catch (Exception e1) {
                Toast toast = Toast.makeText(context,
                        "Unable to find market app", Toast.LENGTH_SHORT);
                toast.show();
                e1.printStackTrace();
            }

        }

    }


    public interface onEventClick {
        void onClickDismiss();

        void onClickUpdate();
    }

    /**
     * Runs only when a MainActivity instance exists. A purchased IAP hides the container, yet
     * the ad init call still runs.
     */
    public void showNativeBanner() {
        if (MainActivity.getMainAppActivity() != null) {
            // The ID is resolved against the MainActivity instance, but findViewById searches this
            // dialog's own layout.
            LinearLayout lnNativeBanner = findViewById(ToolsAll.findViewId(MainActivity.getMainAppActivity(), "ln_native_ad_back_app_dialog"));
            // A purchase hides the container, and the ad call below still runs with it.
            if (IAPController.getIAP(MainActivity.getMainAppActivity()) == true) {
                lnNativeBanner.setVisibility(View.GONE);
            }
            Utils.initNativeBannerAdMobDialog(MainActivity.getMainAppActivity(), "ln_native_ad_back_app_dialog", "Native@admob", lnNativeBanner);
        }
    }

}

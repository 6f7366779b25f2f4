/*
 * Shows a confirmation dialog without a title when leaving the app; OK stores the count passed to
 * funcShowBackApp through ConfigFlurry and finishes the calling activity, while Cancel only closes
 * the dialog. The static factory builds the dialog, sets the callback and shows it. onCreate then
 * sets the layout by name at full width and content height, binds the two buttons and sends their
 * clicks to onClick, which runs the callback and then dismisses.
 */
package com.privovik.glitchstarsdk.backapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovik.glitchstarsdk.config.Utils;
import com.privovik.glitchstarsdk.init.ConfigFlurry;
import com.privovik.glitchstarsdk.init.ToolsAll;
import com.privovik.glitchstarsdk.removeads.IAPController;

public class BackAppDialog extends Dialog implements View.OnClickListener {

    /**
     * Static, so it holds the context of the most recently created dialog, and every lookup and
     * cast in any instance uses that one.
     */
    private static Context mContext;

    private TextView tvCancelDialog;
    private TextView tvOKDialog;

    public interface onClickDialog {
        void onClickOk();

        void onClickCancel();
    }

    private onClickDialog mOnClickDialog;

    private void setOnClickDialog(onClickDialog onClickDialog) {
        this.mOnClickDialog = onClickDialog;
    }

    /**
     * Private, so instances come only from funcShowBackApp, which sets the callback before show;
     * onClick relies on it being non-null.
     */
    private BackAppDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_back_app"));
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The background is set only from API 21, where Context.getDrawable exists; older devices
        // keep the default dialog background.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setBackgroundDrawable(mContext.getDrawable(ToolsAll.getIdColor(mContext, "transparent_color")));
        initViews();
        initEvent();
    }

    private void initViews() {
        tvCancelDialog = findViewById(ToolsAll.findViewId(mContext, "tv_cancel_dialog"));
        tvOKDialog = findViewById(ToolsAll.findViewId(mContext, "tv_ok_dialog"));
    }

    private void initNativeAdMob() {
        LinearLayout linearLayout = findViewById(ToolsAll.findViewId(mContext, "ln_native_ad_back_app_dialog"));
        if (IAPController.getIAP((Activity) mContext)) {
            linearLayout.setVisibility(View.GONE);
        }
        Utils.initNativeBannerAdMobDialog((Activity) mContext, "ln_native_ad_back_app_dialog", "Native@admob", linearLayout);
    }

    private void initEvent() {
        tvCancelDialog.setOnClickListener(this);
        tvOKDialog.setOnClickListener(this);
    }

    public static void funcShowBackApp(final Activity activity, int numberBackApp) {
        BackAppDialog backAppDialog = new BackAppDialog(activity);
        backAppDialog.setOnClickDialog(new onClickDialog() {
            @Override
            public void onClickOk() {
                // Stores the caller's count, then closes the calling activity; onClick dismisses
                // the dialog right after this returns.
                ConfigFlurry.setNumberBackApp(activity, numberBackApp);
                activity.finish();
            }

            @Override
            public void onClickCancel() {
            }
        });
        backAppDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Ids are compared instead of view references; each branch runs the callback before
        // dismissing.
        if (view.getId() == tvCancelDialog.getId()) {
            mOnClickDialog.onClickCancel();
            dismiss();
        } else if (view.getId() == tvOKDialog.getId()) {
            mOnClickDialog.onClickOk();
            dismiss();
        }
    }
}

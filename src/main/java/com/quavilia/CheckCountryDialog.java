/*
 * Non-cancelable full-width dialog with two buttons whose choices are handed to an
 * onFuncCheckCountry callback, leaving the host to decide what follows. The layout and button IDs
 * are resolved by name through ToolsAll. Cancel dismisses and then calls onFinishCountryLocal,
 * while OK only calls onCheckCountryLocal, so closing the dialog is up to the callback. The
 * two-argument constructor must be used, because onCreate reads the activity, and the callback
 * must be set before any tap.
 */
package com.quavilia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privovik.glitchstarsdk.init.ToolsAll;

public class CheckCountryDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    /**
     * Needed only to read the display width in onCreate; the one-argument constructor leaves it
     * null.
     */
    private Activity activity;
    private TextView tvCancelCountryVersion;
    private TextView tvOkeCountryVersion;
    private onFuncCheckCountry mOnFuncCheckCountry;

    public void setOnFuncCheckCountry(onFuncCheckCountry mOnFuncCheckCountry) {
        this.mOnFuncCheckCountry = mOnFuncCheckCountry;
    }

    public CheckCountryDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public CheckCountryDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.mContext = context;
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_check_country"));
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        // With both outside taps and the back key disabled, the two buttons are the only way out.
        setCancelable(false);
        tvCancelCountryVersion = findViewById(ToolsAll.findViewId(mContext, "tv_cancel_dialog_country"));
        tvOkeCountryVersion = findViewById(ToolsAll.findViewId(mContext, "tv_ok_dialog_country"));

        initEvent();
    }

    private void initEvent() {
        tvCancelCountryVersion.setOnClickListener(this);
        tvOkeCountryVersion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvCancelCountryVersion.getId()) {
            // The dialog is closed before the callback, so the host can finish its activity
            // without a window still showing.
            dismiss();
            mOnFuncCheckCountry.onFinishCountryLocal();
        } else if (v.getId() == tvOkeCountryVersion.getId()) {
            // No dismiss here; the callback must close the dialog itself.
            mOnFuncCheckCountry.onCheckCountryLocal();
        }
    }
    public interface onFuncCheckCountry {
        void onFinishCountryLocal();
        void onCheckCountryLocal();
    }
}

/*
 * Shows a five-star rating prompt and routes each tap: stars one to three open email feedback and
 * finish the main activity, stars four and five open the store listing, and the close, cancel and
 * submit controls go through the onClickItemDialog callback. funcShowRateApp is the usual entry
 * point; it builds the dialog for an activity, installs a callback that saves the back count
 * through ConfigFlurry and then either finishes the activity or opens the store, and shows it. The
 * layout and every view id are looked up by resource name at runtime through ToolsAll, so onCreate
 * has to set the content view before initViews and initEvent run. The context sits in a static
 * field shared by all instances, so every click uses whichever context was passed to the most
 * recently built dialog.
 */
package com.privovik.glitchstarsdk.rateApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovik.glitchstarsdk.init.ConfigFlurry;
import com.privovik.glitchstarsdk.init.ToolsAll;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;

public class RateAppDialog extends Dialog implements View.OnClickListener {

    private ImageView imgOne, imgTwo, imgThree, imgFour, imgFive, imgCoverApp, imgCloseDialog;
    private TextView tvCancelDialog, tvSubmitDialog, tvRateUsDialog, tvContentDialog;
    /**
     * Static, so each new dialog overwrites it, and the callback built in funcShowRateApp reads it
     * too. onClick casts it to Activity, so the dialog has to be built with an Activity.
     */
    private static Context mContext;
    /**
     * Null until setOnClickItemDialog is called. The close, cancel and submit branches call it
     * without a null check, so a listener must be set before the dialog is shown; funcShowRateApp
     * does this.
     */
    private onClickItemDialog mOnClickItemDialog;

    public void setOnClickItemDialog(onClickItemDialog onClickItemDialog) {
        mOnClickItemDialog = onClickItemDialog;
    }

    public RateAppDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts requestWindowFeature before content is added, so this call has to
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_rate_app"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps do nothing, so the dialog closes only through the star,
        // close, cancel and submit controls.
        setCancelable(false);
        initTransparentBackground();
        initViews();
        initEvent();
    }

    private void initTransparentBackground() {
        // Context.getDrawable(int) exists only from API 21. Older devices keep the default window
        // background.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setBackgroundDrawable(mContext.getDrawable(ToolsAll.getIdColor(mContext, "transparent_color")));
        }
    }

    private void initViews() {
        // If a resource name has no matching view, findViewById returns null and initEvent then
        // throws a NullPointerException.
        imgOne = findViewById(ToolsAll.findViewId(mContext, "img_one"));
        imgTwo = findViewById(ToolsAll.findViewId(mContext, "img_two"));
        imgThree = findViewById(ToolsAll.findViewId(mContext, "img_three"));
        imgFour = findViewById(ToolsAll.findViewId(mContext, "img_four"));
        imgFive = findViewById(ToolsAll.findViewId(mContext, "img_five"));
        imgCoverApp = findViewById(ToolsAll.findViewId(mContext, "img_cover_app"));
        imgCloseDialog = findViewById(ToolsAll.findViewId(mContext, "img_dismiss_dialog_rate_app"));
        tvCancelDialog = findViewById(ToolsAll.findViewId(mContext, "tv_cancel_dialog"));
        tvSubmitDialog = findViewById(ToolsAll.findViewId(mContext, "tv_submit_dialog"));
        tvRateUsDialog = findViewById(ToolsAll.findViewId(mContext, "tv_rate_us_dialog"));
        tvContentDialog = findViewById(ToolsAll.findViewId(mContext, "tv_content_dialog"));
    }

    private void initEvent() {
        imgOne.setOnClickListener(this);
        imgTwo.setOnClickListener(this);
        imgThree.setOnClickListener(this);
        imgFour.setOnClickListener(this);
        imgFive.setOnClickListener(this);
        imgCloseDialog.setOnClickListener(this);
        tvCancelDialog.setOnClickListener(this);
        tvSubmitDialog.setOnClickListener(this);
    }

    /**
     * mNumberBackApp is saved only when cancel or submit fires the callback. Star taps skip the
     * callback, so they leave it unsaved.
     */
    public static void funcShowRateApp(final Activity activity, final int  mNumberBackApp) {
        RateAppDialog rateAppDialog = new RateAppDialog(activity);
        rateAppDialog.setOnClickItemDialog(new onClickItemDialog() {
            @Override
            public void onClickCancel() {
                // finish only schedules the activity's destruction, so the save on the next line
                // still runs.
                activity.finish();
                ConfigFlurry.setNumberBackApp(activity, mNumberBackApp);
            }

            @Override
            public void onClickOK() {
                ConfigFlurry.setNumberBackApp(activity, mNumberBackApp);
                // Reads the static mContext. That is this activity unless another RateAppDialog
                // has been built since.
                ToolsAll.gotoMarket(mContext);
            }
        });
        rateAppDialog.show();
    }

    public interface onClickItemDialog {
        void onClickOK();

        void onClickCancel();
    }

    @Override
    public void onClick(View v) {
        // Each branch returns, so one tap triggers at most one action. A view id that matches no
        // branch does nothing.
        if (v.getId() ==  imgOne.getId()){
            // Ratings one, two and three share this path: feedback email, finish the main activity
            // if its static reference is set, then dismiss.
            ToolsAll.showEmailFeedback((Activity)mContext);
            if(MainActivity.getMainAppActivity() != null){
                MainActivity.getMainAppActivity().finish();
            }
            dismiss();
            return;
        }
        if (v.getId() ==  imgTwo.getId()){
            ToolsAll.showEmailFeedback((Activity)mContext);
            if(MainActivity.getMainAppActivity() != null){
                MainActivity.getMainAppActivity().finish();
            }
            dismiss();
            return;
        }
        if (v.getId() ==  imgThree.getId()){
            ToolsAll.showEmailFeedback((Activity)mContext);
            if(MainActivity.getMainAppActivity() != null){
                MainActivity.getMainAppActivity().finish();
            }
            dismiss();
            return;
        }
        if (v.getId() == imgFour.getId()) {
            // Four and five stars open the store without calling the callback, so no back count is
            // stored.
            ToolsAll.gotoMarket(mContext);
            dismiss();
            return;
        }
        if (v.getId() == imgFive.getId()) {
            ToolsAll.gotoMarket(mContext);
            dismiss();
            return;
        }
        if (v.getId() == imgCloseDialog.getId()) {
            // The close icon and the cancel text behave the same way: callback cancel, then
            // dismiss.
            mOnClickItemDialog.onClickCancel();
            dismiss();
            return;
        }
        if (v.getId() == tvCancelDialog.getId()){
            mOnClickItemDialog.onClickCancel();
            dismiss();
            return;
        }
        if (v.getId() == tvSubmitDialog.getId()){
            mOnClickItemDialog.onClickOK();
            dismiss();
            return;
        }
    }
}

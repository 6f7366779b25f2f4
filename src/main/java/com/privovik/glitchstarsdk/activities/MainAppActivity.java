/*
 * Runs the main screen: onCreate sets a layout looked up by name, changes window flags, binds four
 * text views, loads banner, native and named ads, and wires click actions. Layouts and views are
 * found by string name through ToolsAll, so those names must match the app's resources at runtime.
 * A static field holds the live instance for code that reaches it through getMainAppActivity;
 * onCreate sets it and onDestroy clears it. Ads are loaded again after every onActivityResult, and
 * funcBackAds hands the exit sequence to BackAdsUtils.
 */
package com.privovik.glitchstarsdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.widget.SearchView;

import com.privovik.glitchstarsdk.backapp.BackAdsUtils;
import com.privovik.glitchstarsdk.config.Utils;
import com.privovik.glitchstarsdk.init.AdsUtil;
import com.privovik.glitchstarsdk.init.ToolsAll;
import com.privovik.glitchstarsdk.moreapp.RemotesMoreApp;
import com.privovik.glitchstarsdk.rateApp.RateAppDialog;
import com.privovik.glitchstarsdk.removeads.RemoveAdsDialog;

public class MainAppActivity extends AppCompatActivity {

    private TextView txtLaS;
    private TextView moreApp;
    private TextView tvRateApp;
    private TextView tvRemoveAds;

    private SearchView searchView;

    /**
     * Static handle to the running instance; it is null before onCreate and after onDestroy, so
     * callers of the getter must expect null outside that window.
     */
    public static MainAppActivity mainAppActivity;

    public static MainAppActivity getMainAppActivity() {
        return mainAppActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews because showAds, called from there, reads the instance through
        // getMainAppActivity and would get null on a first launch otherwise.
        mainAppActivity = this;
        setContentView(ToolsAll.getIdLayout(this, "activity_default"));
        transparentStatusAndNavigation();
        initViews();
        initEvent();
        showScanFragment();
    }

    private void transparentStatusAndNavigation() {
        mainAppActivity = this;
        Window w = this.getWindow();
        // Clearing translucent status and asking to draw system bar backgrounds lets the window
        // paint the status and navigation bar colors itself.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    private void initViews() {
        // initEvent calls setOnClickListener on all four fields, so each of these names must exist
        // in activity_default.
        txtLaS = findViewById(ToolsAll.findViewId(this, "txt_las"));
        moreApp = findViewById(ToolsAll.findViewId(this, "more_app"));
        tvRateApp = findViewById(ToolsAll.findViewId(this, "rate_app"));
        tvRemoveAds = findViewById(ToolsAll.findViewId(this, "tv_remove_ads"));
        // Ads load only after the views are bound, since the ad helpers look up their containers
        // by name in this layout.
        showAds();
        showRemoveAds();
    }

    private void showRemoveAds() {
        AdsUtil.loadAndRunads(MainAppActivity.this, "param_item_processor");
    }

    private void initEvent() {
        txtLaS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens VlogActivity, which ends its own task as soon as it is created.
                startActivity(new Intent(MainAppActivity.this, VlogActivity.class));
            }
        });
        moreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemotesMoreApp.showMoreApp(MainAppActivity.this);
            }
        });
        tvRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateAppDialog.funcShowRateApp(MainAppActivity.this, 0);
            }
        });
        tvRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tvRemoveAds.setTextSize(16);
    }

    public void showScanFragment() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void showAds() {
        Utils.initBannerAdMob(MainAppActivity.getMainAppActivity(), "ln_banner", "BannerAd@admob");
        Utils.initNativeAdMod(this, "ln_native", "NativeAd@admob");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        funcHandleBilling(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Ads are requested again after any result returns to this screen.
        showAds();
        showRemoveAds();
    }

    private void funcHandleBilling(int requestCode, int resultCode, Intent data) {
        try {
            RemoveAdsDialog.getmBillingProcessor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of taking the default back behavior.
        finish();
    }

    public void funcBackAds() {
        // The container is looked up through the static instance, so this works only while the
        // activity is alive; BackAdsUtils then shows an overlay and closes the task after 1.5
        // seconds.
        LinearLayout ln = findViewById(ToolsAll.findViewId(MainAppActivity.getMainAppActivity(), "ln_back_ads"));
        ln.setVisibility(View.VISIBLE);
        BackAdsUtils.funcExitApp(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static field no longer refers to a destroyed activity.
        mainAppActivity = null;
        Toast.makeText(this, "Exit File!", Toast.LENGTH_SHORT).show();
        super.onDestroy();
    }
}

/*
 * Routing activity with no layout. It logs the install-source check, then shows CheckCountryDialog
 * if the device country code is "cn" or "hk", and otherwise starts SplashActivity and finishes. In
 * the dialog path OK opens DefaultCountryActivity and Cancel finishes. The static
 * splashAppActivity exposes the live instance.
 */
package com.quavilia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class CountryActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so BadMan can finish the splash while it is alive.
     */
    public static CountryActivity splashAppActivity;

    public static CountryActivity getSplashAppActivity() {
        return splashAppActivity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashAppActivity = this;

        checkDownloadGP();
        // Created on both paths but shown only in the first branch; the callbacks below capture
        // this local.
        CheckCountryDialog checkCountryDialog = new CheckCountryDialog(CountryActivity.this, CountryActivity.this);
        // The code is fetched twice and compared case-sensitively, so only the lowercase values
        // "cn" and "hk" take this branch.
        if (CheckCountryUtils.getDeviceCountryCode(this).equals("cn")||CheckCountryUtils.getDeviceCountryCode(this).equals("hk"))
        {
            checkCountryDialog.setOnFuncCheckCountry(new CheckCountryDialog.onFuncCheckCountry() {
                @Override
                public void onFinishCountryLocal() {

                    finish();
                }

                @Override
                public void onCheckCountryLocal() {
                    // Dismissed before finishing so the dialog window does not outlive the
                    // activity.
                    checkCountryDialog.dismiss();
                    startActivity(new Intent(CountryActivity.this, DefaultCountryActivity.class));
                    finish();
                }

            });
            checkCountryDialog.show();
        }else {
                startActivity(new Intent(CountryActivity.this, SplashActivity.class));
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        splashAppActivity = null;
        super.onDestroy();
    }

    public void checkDownloadGP(){
        // A result of 1 is logged as a Google Play install and anything else as another store; the
        // result only affects the log.
        if (CheckCountryUtils.detect(this) == 1) {
            Log.e("DefaultCountryActivity", "onCreate:  Download Google Play");
        }else {
            Log.e("DefaultCountryActivity", "onCreate:  Download Store ");
        }
    }
}

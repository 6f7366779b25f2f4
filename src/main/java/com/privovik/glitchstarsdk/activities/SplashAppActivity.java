/*
 * Shows a splash layout found by name and makes the running instance available through a static
 * field that onCreate sets and onDestroy clears.
 */
package com.privovik.glitchstarsdk.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privovik.glitchstarsdk.init.ToolsAll;

public class SplashAppActivity extends AppCompatActivity {

    public static SplashAppActivity splashAppActivity;

    public static SplashAppActivity getSplashAppActivity() {
        return splashAppActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashAppActivity = this;
        setContentView(ToolsAll.getIdLayout(this, "activity_splash"));
    }

    @Override
    protected void onDestroy() {
        // Dropping the reference keeps the static field from outliving the activity.
        splashAppActivity = null;
        super.onDestroy();
    }
}

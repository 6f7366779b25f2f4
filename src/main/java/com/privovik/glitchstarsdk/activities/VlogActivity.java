/*
 * Inflates a layout found by name and then calls finishAffinity through setUpAds, so it closes
 * itself and the activities below it in the same task right after creation; the instance is
 * published in a static field meanwhile.
 */
package com.privovik.glitchstarsdk.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privovik.glitchstarsdk.init.ToolsAll;

public class VlogActivity extends AppCompatActivity {

    public static VlogActivity vlogActivity;

    public static VlogActivity getVlogActivity() {
        return vlogActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vlogActivity = this;
        setContentView(ToolsAll.getIdLayout(this, "activity_three"));
        setUpAds();
    }

    public void setUpAds() {
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the field still points here, so a newer instance that registered in the
        // meantime is not wiped.
        if (vlogActivity == this) {
            vlogActivity = null;
        }
        super.onDestroy();
    }
}

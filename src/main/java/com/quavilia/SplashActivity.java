/*
 * Calls BadMan.start before super.onCreate, initializes Flurry with the key "flurryID", then
 * starts MainActivity and finishes at once without setting any layout. Finishing keeps this screen
 * off the back stack, so back from MainActivity does not return here.
 */
package com.quavilia;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.privovik.glitchstarsdk.init.BadMan;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BadMan.start(this);
        super.onCreate(savedInstanceState);


        new FlurryAgent.Builder()
                .build(this, "flurryID");

        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();

    }
}

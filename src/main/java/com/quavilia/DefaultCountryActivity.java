/*
 * Displays the splash layout, found by name, with no further action; pressing back shows a short
 * "Good Bye!" toast and finishes the activity.
 */
package com.quavilia;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.privovik.glitchstarsdk.init.ToolsAll;

public class DefaultCountryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolsAll.getIdLayout(this, "activity_splash"));

    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Good Bye!", Toast.LENGTH_SHORT).show();
        finish();
    }
}

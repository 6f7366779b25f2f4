/*
 * Builds a dialog recommending another app, showing two logos, a message, an open button and a
 * cancel button. The open button asks AppInstallChecker to launch a fixed package and activity,
 * then closes the dialog; cancel only closes it. All views are configured in onCreate, so nothing
 * is set up until the dialog is first shown.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import nobo.svideop.lib.sysutillib.AppInstallChecker;

public class RecommendDialog extends Dialog {

    public RecommendDialog(Context context) {
        // Always uses the dialog style resource; callers cannot choose a theme.
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);
        Button btnOpen = findViewById(R.id.btn_open);
        Button btnCancel = findViewById(R.id.btn_cancel);
        // View.setBackground exists only from API 16, so older devices use setBackgroundDrawable
        // instead. Both clear the cancel button's background so it appears as plain text.
        if (Build.VERSION.SDK_INT >= 16) {
            btnCancel.setBackground(null);
        }else {
            btnCancel.setBackgroundDrawable(null);
        }
        TextView tvText = findViewById(R.id.text);
        ((Button) findViewById(R.id.btn_open)).setTypeface(VideoApplication.DialogFont);
        ((Button) findViewById(R.id.btn_cancel)).setTypeface(VideoApplication.DialogFont);
        ((TextView) findViewById(R.id.text)).setTypeface(VideoApplication.DialogFont);
        findViewById(R.id.btn_open);
        findViewById(R.id.root_layout).setBackgroundColor(Color.parseColor("#60DEE9"));
        ((ImageView)findViewById(R.id.logo_1)).setImageResource(R.mipmap.img_video_effect);
        ((ImageView)findViewById(R.id.logo_2)).setImageResource(R.mipmap.img_google_icon);
        btnOpen.setBackgroundResource(R.drawable.btn_mycollage_google_play);
        btnCancel.setTextColor(Color.parseColor("#C4C4C4"));
        tvText.setText(R.string.recommend_mago);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the fixed package and activity names to openApp, and closes the dialog
                // once that call returns.
                AppInstallChecker.openApp(RecommendDialog.this.getContext(), "nobo.svideop.magovideo", "nobo.svideop.magovideo.activity.HomeActivity");
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * Two-button confirmation dialog showing a title, reminder text, and cancel and OK buttons, all in
 * the shared dialog font. The views are looked up in onCreate, which Dialog runs on the first
 * show() or create(). The setters below dereference those views, so they must be called only after
 * that.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class ExitDialog extends Dialog  {

    private TextView exitReminderText;

    private TextView txt_exit_title;
    private FrameLayout btn_exit_cancel;
    private FrameLayout btn_exit_ok;

    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;

    /**
     * Uses the dialog style resource as its window theme.
     */
    public ExitDialog(Context context) {
        super(context,R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_exit);
        exitReminderText = findViewById(R.id.txt_exit_reminder);
        txt_exit_title = findViewById(R.id.txt_exit_title);
        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = findViewById(R.id.txt_exit_ok);
        btn_exit_ok = findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = findViewById(R.id.btn_exit_cancel);

        exitReminderText.setTypeface(VideoApplication.DialogFont);
        txt_exit_title.setTypeface(VideoApplication.DialogFont);
        txt_exit_cancel.setTypeface(VideoApplication.DialogFont);
        txt_exit_ok.setTypeface(VideoApplication.DialogFont);
        // When SysConfig.isChina is set, the title gets a fixed 200 dp width, centred, in place of
        // the layout's own sizing.
        if(SysConfig.isChina){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DensityUtil.dp2px(getContext(), 200f), LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity= Gravity.CENTER;
            txt_exit_title.setLayoutParams(layoutParams);
        }
    }

    /**
     * One listener serves both buttons, so it must tell them apart by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener lis){
        btn_exit_ok.setOnClickListener(lis);
        btn_exit_cancel.setOnClickListener(lis);
    }
    public void setTitleContext(String titleStr){
        txt_exit_title.setText(titleStr);
    }
    public void setReminderContext(String reminderStr){
        exitReminderText.setText(reminderStr);
    }

}

/*
 * Shows a title with OK and cancel buttons in the dialog style, with the text set in the app-wide
 * dialog typeface. The views are looked up in onCreate, so setOnClickListener and setTitleContext
 * work only once onCreate has run; before that the fields are null.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

public class DraftBadDialog extends Dialog {
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;
    private TextView txt_exit_title;
    private TextView txt_exit_ok;
    private TextView txt_exit_cancel;

    public DraftBadDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_draft_bad);
        this.txt_exit_title = findViewById(R.id.txt_exit_title);
        this.txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        this.txt_exit_ok = findViewById(R.id.txt_exit_ok);
        this.btn_exit_ok = findViewById(R.id.btn_exit_ok);
        this.btn_exit_cancel = findViewById(R.id.btn_exit_cancel);
        // Applies the typeface held statically in VideoApplication.DialogFont to all three text
        // views.
        txt_exit_title.setTypeface(VideoApplication.DialogFont);
        txt_exit_cancel.setTypeface(VideoApplication.DialogFont);
        txt_exit_ok.setTypeface(VideoApplication.DialogFont);
    }

    /**
     * Both buttons share one listener, so the caller tells them apart by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener onbtnclick) {
        this.btn_exit_ok.setOnClickListener(onbtnclick);
        this.btn_exit_cancel.setOnClickListener(onbtnclick);
    }

    public void setTitleContext(String str) {
        this.txt_exit_title.setText(str);
    }
}

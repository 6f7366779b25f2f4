/*
 * Shows a title, a reminder message and OK and cancel buttons from the dialog_draft_del layout in
 * the dialog style. The views are looked up in onCreate, so the three setters work only once
 * onCreate has run; before that the fields are null.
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

public class DraftDelDialog extends Dialog {
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;
    private TextView exitReminderText;
    private TextView txt_exit_title;
    private TextView txt_exit_ok;
    private TextView txt_exit_cancel;

    public DraftDelDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_draft_del);
        this.exitReminderText = findViewById(R.id.txt_exit_reminder);
        this.txt_exit_title = findViewById(R.id.txt_exit_title);
        this.txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        this.txt_exit_ok = findViewById(R.id.txt_exit_ok);
        this.btn_exit_ok = findViewById(R.id.btn_exit_ok);
        this.btn_exit_cancel = findViewById(R.id.btn_exit_cancel);
    }

    /**
     * Both buttons share one listener, so the caller tells them apart by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener onbtnclick) {
        this.btn_exit_ok.setOnClickListener(onbtnclick);
        this.btn_exit_cancel.setOnClickListener(onbtnclick);
    }

    /**
     * Sets the body text shown under the title.
     */
    public void setReminderContext(String str) {
        this.exitReminderText.setText(str);
    }

    public void setTitleContext(String str) {
        this.txt_exit_title.setText(str);
    }
}

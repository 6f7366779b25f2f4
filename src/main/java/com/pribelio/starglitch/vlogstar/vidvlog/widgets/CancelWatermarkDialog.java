/*
 * Shows a two-button dialog about cancelling the watermark. One click listener, given before the
 * dialog is created, is shared by both buttons, and the handler tells them apart by view id. All
 * four text views use the app-wide typeface from VideoApplication.TextFont.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

public class CancelWatermarkDialog extends Dialog {

    /**
     * Read only once in onCreate, so setOnClickListener must be called before the dialog is first
     * shown; a later call does not rebind the buttons.
     */
    private View.OnClickListener listener;

    public CancelWatermarkDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_watermark);
        findViewById(R.id.txt_cancel_agree).setOnClickListener(listener);
        findViewById(R.id.txt_cancel_break).setOnClickListener(listener);

        ((TextView)findViewById(R.id.top_text)).setTypeface(VideoApplication.TextFont);
        ((TextView)findViewById(R.id.text_content)).setTypeface(VideoApplication.TextFont);
        ((TextView)findViewById(R.id.txt_cancel_agree)).setTypeface(VideoApplication.TextFont);
        ((TextView)findViewById(R.id.txt_cancel_break)).setTypeface(VideoApplication.TextFont);
    }


    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}

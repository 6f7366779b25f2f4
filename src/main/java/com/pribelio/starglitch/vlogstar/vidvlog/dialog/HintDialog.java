/*
 * This dialog dismisses itself validTime milliseconds after it is constructed. The countdown
 * starts when the dialog is built, not when it is shown. Any dismissal clears the pending timer.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

public class HintDialog extends Dialog {

    private Context context;
    private Handler handler = new Handler();

    public HintDialog(Context context, int validTime) {
        super(context, R.style.dialog);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
        setContentView(view);
        // With validTime 2000, dismiss runs two seconds after construction.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, validTime);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            // Passing null removes every pending callback, so a manual dismiss does not leave the
            // timer queued.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}

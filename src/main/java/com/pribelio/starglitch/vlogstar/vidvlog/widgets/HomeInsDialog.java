/*
 * A dialog that inflates a layout with a title and two clickable text buttons, then lets the
 * caller set each one's string resource, typeface and click handler; the setters rely on the views
 * found in onCreate.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

public class HomeInsDialog extends Dialog {

    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;
    private TextView txt_exit_title;

    public HomeInsDialog(Context context) {
        // The dialog theme comes from R.style.dialog, so appearance is set by that style, not in
        // code.
        super(context, R.style.dialog);
    }

    /**
     * Dialog runs onCreate on first show() or create(); the three setters dereference these views,
     * so calling them earlier throws a NullPointerException.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instagram);
        this.txt_exit_title = findViewById(R.id.txt_exit_title);
        this.txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        this.txt_exit_ok = findViewById(R.id.txt_exit_ok);

    }

    /**
     * The int is passed to TextView.setText(int), so it must be a string resource id.
     */
    public void setExitTitle(int title, Typeface textface) {
        this.txt_exit_title.setText(title);
        this.txt_exit_title.setTypeface(textface);
    }

    /**
     * Clicking does not dismiss the dialog by itself; the listener must call dismiss() if needed.
     */
    public void setBtnCancelListener(int title, Typeface textface, View.OnClickListener btnCancelListener) {
        this.txt_exit_cancel.setText(title);
        this.txt_exit_cancel.setTypeface(textface);
        this.txt_exit_cancel.setOnClickListener(btnCancelListener);
    }

    public void setBtnOkListener(int title, Typeface textface, View.OnClickListener btnOKListener) {
        this.txt_exit_ok.setText(title);
        this.txt_exit_ok.setTypeface(textface);
        this.txt_exit_ok.setOnClickListener(btnOKListener);
    }
}
